/*
 * Checks a room name, then either adds the current device's DSN to an existing room datum or
 * creates a new room datum and appends it to the comma-separated "RoomOrder" datum. submitTask
 * creates a fresh LiveData and returns it at once. Validation messages are set before it returns,
 * and results of network calls are posted later from session manager callbacks. New rooms go
 * through createRoom and then updateRoomOrder, while existing rooms go through updateRoom. Shared
 * state is read from and written to static fields on DeviceControlActivity, DeviceRoomAdapter and
 * SingleAdapter.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.setuproom.SingleAdapter
import com.welvibex.wiser.util.CommonFunc

data class DeviceRoomNameModel (var roomName:String, var aylaDatum: AylaDatum?, var arrayAylaDatum: Array<AylaDatum>){

    /**
     * Looked up by session name when the model is constructed; every datum request goes through
     * it.
     */
    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    /**
     * Callbacks read this field when they fire, so they post into whichever LiveData the latest
     * submitTask created.
     */
    private var newData: MutableLiveData<String>? = null

    /**
     * Checks run in this order: empty name, reserved name, special characters. After that,
     * DeviceRoomAdapter.roomNameFlag chooses between the existing-room path and the new-room path.
     */
    fun submitTask(context: Activity):MutableLiveData<String>{
        newData = MutableLiveData<String>()
        if(roomName.isEmpty())
        {
            newData?.value = context.resources.getString(R.string.room_name)
        }
        else if (roomName.equals("Others",true) || roomName.contains("_")) // If room name is others(non-editable)
        {
            newData?.value = context.resources.getString(R.string.reserved_keywords)
        }
        else
        {
            if(CommonFunc.specialCharVal(roomName))
            {
                newData?.value = context.resources.getString(R.string.special_charecter_keywords)+ " '"+ roomName + "'"
            }
            else
            {
                if(DeviceRoomAdapter.roomNameFlag == true)
                {
                    Log.e("Room_Setup ", "existing room ")
                    // An existing room stores the selected datum's key, and a new room stores the
                    // name as typed, spaces included.
                    DeviceControlActivity.roomName = aylaDatum?.key
                    updateRoom(aylaDatum!!,context)
                }
                else
                {
                    Log.e("Room_Setup ", "create new room  ")
                    DeviceControlActivity.roomName = roomName
                    // Example: "Living Room" is created as the datum key "Living_Room".
                    createRoom(roomName.replace(" ","_"),arrayAylaDatum,context)
                }
            }

        }
        return newData as MutableLiveData<String>
    }

    /**
     * The room key is the datum key and the current device's DSN is its value. On success the
     * order datum is updated. On failure the error text is matched for a taken name or no network,
     * and any other error shows the special character message naming the room.
     */
    private fun createRoom(roomName: String, arrayAylaDatum: Array<AylaDatum>, context: Activity){
        Log.e("Room_Setup ", "request room name(createRoom) $roomName")
        sessionManager.createDatum(roomName, DeviceControlActivity.aylaDevice?.dsn ,object : Response.Listener<AylaDatum> {
            override fun onResponse(datum: AylaDatum) {
                Log.e("Room_Setup ", "response room name(createRoom) ${datum.key}")
                updateRoomOrder(datum.key.replace(" ","_"),datum,arrayAylaDatum)
            }}, object : ErrorListener {
            override fun onErrorResponse(error: AylaError) {
                Log.e("Room_Setup ", "createRoom error  $error")
                if (error.toString().contains("has already been taken")){
                    newData?.value = context.resources.getString(R.string.txt_room_already)
                }
                else if(error.toString().contains("No address associated with hostname")) {
                    newData?.value = context.resources.getString(R.string.Internet_issue_msg)
                }
                else {
                    newData?.value = context.resources.getString(R.string.special_charecter_keywords)+ " '"+ roomName + "'"
                }
            }
        })
    }

    /**
     * If either adapter flag is true, the list is rebuilt from the "RoomOrder" entry in
     * arrayAylaDatum and the new key is appended. For example, "Kitchen,Bedroom" plus
     * "Living_Room" gives "Kitchen,Bedroom,Living_Room". Otherwise the datum is created holding
     * only the new key.
     */
    private fun updateRoomOrder(roomName: String, reorderDatum: AylaDatum, arrayAylaDatum: Array<AylaDatum>){
        Log.e("Room_Setup ", " isRoomOrderAvail(updateRoomOrder) ${SingleAdapter.isRoomOrderAvail} ${DeviceRoomAdapter.isRoomOrderAvail}")
        if (SingleAdapter.isRoomOrderAvail == true || DeviceRoomAdapter.isRoomOrderAvail == true){
            var mListRoom:Array<String>? = null
            val strBuffer = StringBuilder()
            for (k in arrayAylaDatum.indices) {
                if(arrayAylaDatum[k].key == "RoomOrder") {
                    val listRooms: String = arrayAylaDatum[k].value
                    mListRoom = listRooms.split(",").toTypedArray()
                }
            }
            // With no "RoomOrder" entry in the array, the request value is just the new room key.
            if(mListRoom!=null){
                for (j in mListRoom.indices){
                     strBuffer.append(mListRoom[j])
                     strBuffer.append(",")
                }
            }
            strBuffer.append("$roomName")
            Log.e("Room_Setup ", "Request update room order $strBuffer")
            sessionManager.updateDatum("RoomOrder",strBuffer.toString(), object : Response.Listener<AylaDatum> {
                override fun onResponse(datum: AylaDatum) {
                    Log.e("Room_Setup ", " If reorder key is already available ")
                    newData?.value = "Success"
                }}, object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    Log.e("Room_Setup ", " If reorder key is already available error $error")
                    newData?.value = "error(updateRoomOrder) $error"
                }
            })
        }
        else
        {
            sessionManager.createDatum("RoomOrder", roomName ,object : Response.Listener<AylaDatum> {
                override fun onResponse(orderDatum: AylaDatum) {
                    Log.e("Room_Setup ", " updateRoomOrder If 1st time device onboarded key and value ${orderDatum.key} ${orderDatum.value}")
                    newData?.value = "Success"
                }}, object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    Log.e("Room_Setup ", " ErrorListener If 1st time device onboarded $error")
                    newData?.value = "error(first time onboarded) $error"
                }
            })
        }
    }

    /**
     * Appends the device DSN to the room's comma-separated value, so "" becomes "D1" and "D1"
     * becomes "D1,D2". Success sets both adapter flags true, so later new rooms take the update
     * branch of updateRoomOrder.
     */
    private fun updateRoom(aylaDatum: AylaDatum, context: Activity){

        val selectedRoom: String = aylaDatum.value
        var fullDSN: String? = null

        if(selectedRoom == "") {
            fullDSN = DeviceControlActivity.aylaDevice?.dsn
        } else {
            fullDSN = "$selectedRoom,${DeviceControlActivity.aylaDevice?.dsn}"
        }

        Log.e("Room_Setup ", "selectedRoom $selectedRoom")
        Log.e("Room_Setup ", "fullDSN $fullDSN")

        Log.e("Room_Setup ", "request updateRoom ${aylaDatum.key}")
        sessionManager.updateDatum(aylaDatum.key, fullDSN,object : Response.Listener<AylaDatum> {
            override fun onResponse(datum: AylaDatum) {
                SingleAdapter.isRoomOrderAvail = true
                DeviceRoomAdapter.isRoomOrderAvail = true
                Log.e("Room_Setup ", "response updateRoom ${datum.key}")
                newData?.value = "Success"
            }}, object : ErrorListener {
            override fun onErrorResponse(error: AylaError) {
                // Only the no-network case gets a localized message; any other error is posted as
                // its raw text.
                if(error.toString().contains("No address associated with hostname")) {
                    newData?.value = context.resources.getString(R.string.Internet_issue_msg)
                } else
                    newData?.value = error.toString()
            }
        })
    }

}
