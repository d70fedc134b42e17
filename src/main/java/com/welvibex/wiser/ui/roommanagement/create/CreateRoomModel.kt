/*
 * Checks a requested room name and, if it passes, creates it as a cloud datum through the Ayla
 * session manager, then adds it to the "RoomOrder" datum. Every outcome comes back as one string
 * in a LiveData. submitTask makes a new LiveData on each call and runs its checks in a fixed
 * order: empty, reserved, special characters, then already cached. A name that passes goes to
 * createRoom with spaces changed to underscores. The datum calls are asynchronous, so the value
 * can arrive after submitTask returns. createRoom's success callback leads into updateRoomOrder,
 * which posts "Success" or an error text.
 */
package com.welvibex.wiser.ui.roommanagement.create

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.setuproom.SingleAdapter
import com.welvibex.wiser.util.CommonFunc

data class CreateRoomModel(var roomName: String, var arrayAylaDatum: Array<AylaDatum>) {
    /**
     * Every datum call in this class goes through this session, which is looked up by the name
     * "WiserSession".
     */
    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    /**
     * The callbacks read this field when they fire, not a value captured at call time. A newer
     * submitTask call therefore also takes the results of calls that are still pending.
     */
    private var newData: MutableLiveData<String>? = null

    fun submitTask(context: Activity): MutableLiveData<String> {
        newData = MutableLiveData<String>()
        if (roomName.isEmpty())
            newData?.value = context.resources.getString(R.string.room_name)

        else if (roomName.equals("Others", true) || roomName.contains("_"))
            newData?.value = context.resources.getString(R.string.reserved_keywords)

        else if (CommonFunc.specialCharVal(roomName))
            newData?.value =
                "${context.resources.getString(R.string.special_charecter_keywords)} '${roomName}'"

        else if (isroomalreadyexist(roomName))
            // The duplicate check runs only on the local cache; the server can still reject the
            // name later in createRoom's error path.
            newData?.value = context.resources.getString(R.string.txt_room_already)

        else createRoom(roomName.replace(" ", "_"), arrayAylaDatum, context)

        return newData as MutableLiveData<String>
    }

    /*Create Room*/
    private fun createRoom(
        roomName: String,
        arrayAylaDatum: Array<AylaDatum>,
        context: Activity
    ) {
        sessionManager.createDatum(roomName, "",
            Response.Listener<AylaDatum> { datum -> updateRoomOrder(datum.key.replace(" ", "_"), arrayAylaDatum) },
            ErrorListener { e ->
                Log.e("Room_Setup ", "createRoom error  " + e)
                // Errors are sorted by matching text in the error's string. Any error that matches
                // neither phrase is reported with the special-character message.
                if (e.toString().contains("has already been taken"))
                    newData?.value =
                        context.resources.getString(R.string.txt_room_already)
                else if (e.toString().contains("No address associated with hostname"))
                    newData?.value =
                        context.resources.getString(R.string.Internet_issue_msg)
                else
                    newData?.value =
                        "${context.resources.getString(R.string.special_charecter_keywords)} '${roomName}'"

            })
    }

    /*Update Room*/
    private fun updateRoomOrder(roomName: String, arrayAylaDatum: Array<AylaDatum>) {
        // Comparing with true sends a false or null flag to the create branch below.
        if (SingleAdapter.isRoomOrderAvail == true) {

            var roomOrderKeys: Array<String>? = null

            val builder = StringBuilder()
            // Scans the passed-in datums for "RoomOrder" and splits its comma-separated value; if
            // more than one matches, the last one wins.
            for (datum in arrayAylaDatum) {
                Log.e("Room_Setup ", "datum.key " + datum.key)
                if (datum.key.equals("RoomOrder")) {
                    roomOrderKeys = datum.value.split(",").toTypedArray()
                }
            }

            if (roomOrderKeys != null) {
                for (roomKey in roomOrderKeys) {
                    builder.append(roomKey).append(",")
                }
            }
            // The new key always goes last. For example, "Kitchen,Bed_Room" plus "Living_Room"
            // gives "Kitchen,Bed_Room,Living_Room"; if no RoomOrder datum was found, the value is
            // just the new key.
            builder.append(roomName)

            Log.e("Room_Setup ", "Request update room order " + builder.toString())
            sessionManager.updateDatum("RoomOrder", builder.toString(),
                Response.Listener<AylaDatum> { datum ->
                    Log.e("Room_Setup ", " If reorder key is already available ")
                    newData?.value = "Success"
                }
                , ErrorListener { error ->
                    Log.e(
                        "Room_Setup ",
                        " If reorder key is already available error " + error
                    )
                    newData?.value = "error(updateRoomOrder) " + error
                })

        } else {
            // The first room creates the order datum, with its own key as the only entry.
            sessionManager.createDatum("RoomOrder", roomName,
                Response.Listener<AylaDatum> { datum ->
                    Log.e(
                        "Room_Setup ",
                        " updateRoomOrder If 1st time device onboarded key and value " + datum.key + " " + datum.value
                    )
                    newData?.value = "Success"
                }, ErrorListener { error ->
                    Log.e(
                        "Room_Setup ",
                        " ErrorListener If 1st time device onboarded " + error
                    )
                    newData?.value = "error(first time onboarded) " + error

                })
        }
    }

    private fun isroomalreadyexist(roomName: String): Boolean {
        val gson = Gson()
        // Reads the room list from the local Ayla cache under ROOM_USER_METADATA, not from the
        // server, so the check reflects the last cached data.
        val json: String = AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession")).getData(CommonFunc.ROOM_USER_METADATA)
        val roomuserdata: Array<AylaDatum> = gson.fromJson(json, Array<AylaDatum>::class.java)
        for (datum in roomuserdata) {
            Log.e("isalready ", "room " + datum.key+" "+roomName)
            // The cached keys are compared case-insensitively after the same space-to-underscore
            // mapping, so "living room" matches "Living_Room".
            if (datum.key.equals(roomName.replace(" ", "_"),true))
                return true
        }
        return false
    }
}
