/*
 * Handles the scan results fetched by DiscoverAccessPointsRunnable and reaches the
 * DeviceSSIDChange through runnable.scanListener.change; the password callback handed to the
 * delegate keeps this listener, so later credentials or rescans act on that same change.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.error.PreconditionError
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

/**
 * Passes the access points found by the device on to the delegate, or reports an error
 * when none were found.
 */
class DiscoverAccessPointsResponseListener(val runnable: DiscoverAccessPointsRunnable) : Response.Listener<AylaWifiScanResults> {

    override fun onResponse(results: AylaWifiScanResults?) {
        Log.e("scanForDevices ", "AylaWifiScanResults ")
        val resultsList = results?.results
        // A null response, a null list and an empty list all take the failure branch.
        if (resultsList != null && resultsList.size > 0) {
            Log.e("scanForDevices ", "AylaWifiScanResults1 ")

            runnable.scanListener.change._delegate?.discoverDeviceAPsDidSucceed(
                resultsList,
                DiscoverAccessPointsPasswordCallback(this)
            )

        } else {
            // The message mentions 2.4 GHz only when that restriction is on.
            val details =
                if (DeviceHomeActivity.discoverOnly24GHzNetworks) "No 2.4GHz APs found" else "No APs found"
            Log.e("scanForDevices ", "deviceerror2 $details")
            val change = runnable.scanListener.change
            // AP mode is disconnected first, then the message is reported as a PreconditionError.
            change.disconnectAPMode()
            change.onDiscoverDeviceAccessPointsError(PreconditionError(details))
        }
    }
}
