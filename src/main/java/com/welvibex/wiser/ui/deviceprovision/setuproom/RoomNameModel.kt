/*
 * Checks a room name and writes the device's room assignment to the cloud datums, reporting one
 * String through the LiveData that submitTask returns: "Success" or an error message. A selected
 * existing room goes to updateRoom, which appends the device DSN to that room's datum. A new name
 * goes to createRoom, which creates a datum keyed by the name with the DSN as its value, then to
 * updateRoomOrder, which appends the key to the RoomOrder datum or creates it. Validation errors
 * are posted before submitTask returns; cloud results arrive later in callbacks.
 * DeviceHomeActivity._deviceRoomName is set for the screens that follow.
 */
package com.welvibex.wiser.ui.deviceprovision.setuproom

import android.annotation.SuppressLint
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.util.CommonFunc

@SuppressLint("StaticFieldLeak")
data class RoomNameModel(var roomName: String, var aylaDatum: AylaDatum?,var arrayAylaDatum: Array<AylaDatum>) {
    /**
     * Replaced on every submitTask call. Callbacks post to whichever LiveData is current when they
     * fire.
     */
    private var newData: MutableLiveData<String>? = null
    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
    fun submitTask(fragment: RoomNameFragment): MutableLiveData<String> {
        newData = MutableLiveData()

        // Checks run in this order: empty name, selected room, reserved word, special characters,
        // then create. A selected room skips the name checks.
        when {
            roomName.isEmpty() -> //room name field empty
                newData?.value = fragment.resources.getString(R.string.room_name)
             else -> {
                // aylaDatum must be non-null whenever roomNameFlag is true. The fragment passes
                // the datum found at findindex when roomIndex is not -1.
                if (SingleAdapter.roomNameFlag == true){
                    Log.e("Room_Setup ", "existing room ")
                    DeviceHomeActivity._deviceRoomName =aylaDatum?.key //update room_name Device detail
                    updateRoom(aylaDatum!!)
                }else if((roomName.equals("Others", ignoreCase = true) || roomName.contains("_"))){
                    // Rejects "Others" in any letter case, and any name containing an underscore.
                    // Keys store spaces as underscores, and the fragment turns underscores back
                    // into spaces for display.
                    newData?.value = fragment.resources.getString(R.string.reserved_keywords) //update error message
                }else if(CommonFunc.specialCharVal(roomName)){
                    newData?.value = fragment.resources.getString(R.string.special_charecter_keywords)+" '"+roomName+"'" //update error message
                }else{
                    /**
                     * for create room
                     */
                    Log.e("Room_Setup ", "create new room  ")
                    DeviceHomeActivity._deviceRoomName =roomName //update room_name Device detail
                    // "Living Room" becomes the key "Living_Room", while _deviceRoomName keeps the
                    // spaces. The datum's first value is this device's DSN.
                    createRoom(roomName.replace(" ","_"),arrayAylaDatum,fragment) //create new room
                }

             }
        }

        return newData!!
    }

    /**
     * to create and assign room for the activated the device
     */
    private fun createRoom(roomname: String, roomDatumArray: Array<AylaDatum>, fragment: RoomNameFragment) {
        Log.e("Room_Setup ", "request room name(createRoom) " +roomname)
        sessionManager.createDatum(roomname, DeviceHomeActivity._deviceDSN,Response.Listener<AylaDatum>{ result ->
            Log.e("Room_Setup ", "response room name(createRoom) " +result.key)
            updateRoomOrder(result.key.replace(" ","_") ,result,roomDatumArray) //update the room order
        }, ErrorListener { error ->
            Log.e("Room_Setup ", "createRoom error  " +error.toString())
            // A duplicate room name is recognised only by this text in the error and gets the
            // localized message. Other errors are shown with their raw text.
            if (error.toString().contains("has already been taken")) {
                val errorMessage = fragment.resources.getString(com.welvibex.wiser.R.string.txt_room_already)
                newData?.value = errorMessage
            }else{
                newData?.value = "error(createRoom) : "+error.toString()
            }
        })


    }


    /**
     * Update roomOrder
     */
    private fun updateRoomOrder(roomname: String,reorderDatum: AylaDatum,roomDatumArray: Array<AylaDatum>) {
        Log.e("Room_Setup ", " isRoomOrderAvail(updateRoomOrder) "+SingleAdapter.isRoomOrderAvail)

        // isRoomOrderAvail is set by the fetch when a RoomOrder datum exists, and by updateRoom.
        // It decides between updating RoomOrder and creating it.
        if(SingleAdapter.isRoomOrderAvail==true){
            var roomOrderTemp : Array<String>? = null
            var roomOrder: StringBuilder? = null

            roomOrder = StringBuilder()


            for (element in roomDatumArray) {
                if(element.getKey().equals("RoomOrder")) {
                    val roomsOrderAvail: String = element.getValue()
                    roomOrderTemp = roomsOrderAvail.split(",").toTypedArray() //store temporarily
                }
            }

            if(roomOrderTemp != null) {
                for (element in roomOrderTemp) {
                    roomOrder?.append(element)
                    roomOrder?.append(",")
                }
            }

            // Example: an existing "Living_Room,Kitchen" plus "Office" gives
            // "Living_Room,Kitchen,Office". With no RoomOrder in the array, the value is just the
            // new key.
            roomOrder?.append(roomname) //append the new room name
            Log.e("Room_Setup ", "Request update room order "+ roomOrder.toString())
            sessionManager.updateDatum("RoomOrder", roomOrder.toString(), Response.Listener<AylaDatum>{ result ->
                Log.e("Room_Setup ", " If reorder key is already available ")
                newData?.value = "Success"
            }, ErrorListener { error ->
                Log.e("Room_Setup ", " If reorder key is already available error "+error.toString())
                newData?.value = "error(updateRoomOrder) "+error.toString()
            })

        }else{
            // For the first room, RoomOrder is created holding only this key.
            sessionManager.createDatum("RoomOrder", roomname, Response.Listener<AylaDatum>{ result ->
                Log.e("Room_Setup ", " updateRoomOrder If 1st time device onboarded key and value "+ result.key +" "+result.value)
                newData?.value = "Success"
            }, ErrorListener { error ->
                Log.e("Room_Setup ", " ErrorListener If 1st time device onboarded "+error.toString())
                newData?.value = "error(first time onboarded) "+error.toString()
            })

        }

    }


    private fun updateRoom(aylaDatum: AylaDatum) {
        val selectedRoom = aylaDatum.value
        var fullDSN: String? = ""
        // An empty room value gives "D9" for DSN D9. An existing "A1" gives "A1,D9".
        if (selectedRoom.equals("")){
            fullDSN = DeviceHomeActivity._deviceDSN
        }else{
            fullDSN = selectedRoom +","+DeviceHomeActivity._deviceDSN
        }

        Log.e("Room_Setup ", "selectedRoom "+ selectedRoom)
        Log.e("Room_Setup ", "fullDSN "+ fullDSN)
        Log.e("Room_Setup ", "request updateRoom "+aylaDatum.key)
        sessionManager.updateDatum(aylaDatum.key, fullDSN, Response.Listener<AylaDatum>{ result ->
            SingleAdapter.isRoomOrderAvail = true
            Log.e("Room_Setup ", "response updateRoom "+result.key)
            newData?.value = "Success"
        }, ErrorListener { error ->
            newData?.value = "error(updateRoom) "+error.toString()
        })
    }



}
