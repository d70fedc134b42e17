/*
 * Runs after an earlier request succeeds and follows it by unregistering the shared device. On
 * success it flags the home screen for a refresh and opens it. On failure it shows one of two
 * error popups, chosen by the text of the error.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.content.Intent
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc

class RemoveFromOtherRoomsListener(private val activity: DeviceDetailsActivity) : Response.Listener<AylaAPIRequest.EmptyResponse> {
    /**
     * The response carries no data and is not read; if no device is set, nothing happens and no
     * screen opens.
     */
    override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
        //unregister the device
        DeviceControlActivity.aylaDevice?.unregister(
            Response.Listener { _ ->
                HomeScreenActivity.refreshHomeScreen = true
                //move to home screen
                val intent = Intent(activity, HomeScreenActivity::class.java)
                activity.startActivity(intent)

            }, ErrorListener { error ->
                if (error.toString().contains("No address associated with hostname")){
                    // A DNS lookup failure is shown as an internet issue; other unregister errors
                    // as a failure to try again.
                    CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.Internet_issue_msg))
                } else {
                    // Any error whose text lacks that hostname phrase lands here.
                    CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.Something_went_wrong))
                }

            })

    }

}
