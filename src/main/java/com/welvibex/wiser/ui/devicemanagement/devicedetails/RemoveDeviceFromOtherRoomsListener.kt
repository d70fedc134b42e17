/*
 * Handles a successful room-datum update started by
 * DeviceDetailsActivity.removeDeviceFromOtherRooms. When its Ref holds true, it moves the device
 * to "Others" on screen and in DeviceControlActivity.roomName, then sets the Ref to false. If the
 * activity's unregisterflag is also set, it clears that flag and asks for a factory reset.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.util.CommonFunc
import kotlin.jvm.internal.Ref

class RemoveDeviceFromOtherRoomsListener(
    val activity: DeviceDetailsActivity, val flag: Ref.ObjectRef<Boolean?>,
    val roomName: String?
) : Response.Listener<AylaDatum> {

    override fun onResponse(response: AylaDatum) {
        Log.e("Room_Setup ", "response (removeDevice) key   " + response.key)
        // A Ref that arrives false, or was already used, leads only to the key being logged.
        if (flag.element == true) {
            Log.e("Room_Setup ", "flag roomname   " + roomName)
            activity.txtRoomName?.setText(activity.resources.getString(R.string.Others))
            DeviceControlActivity.roomName = "Others"
            flag.element = false
            if (activity.unregisterflag == true) {
                activity.unregisterflag = false
                DeviceControlActivity.aylaDevice?.factoryReset(
                    RemoveFromOtherRoomsListener(activity),
                    object : ErrorListener {
                        // A DNS failure gets the internet popup; every error is logged.
                        override fun onErrorResponse(e: AylaError) {
                            if (e.toString().contains("No address associated with hostname"))
                                CommonFunc.errorpopup(
                                    activity,
                                    "",
                                    activity.resources.getString(R.string.Internet_issue_msg)
                                )
                            Log.e("FactoryReset ", "error " + e.toString())
                        }
                    })
            }
        }
    }
}
