/*
 * Saves a fetched device SSID name into a static field of DeviceHomeActivity, then fetches the
 * DeviceSSIDPassword datum from the shared device and saves that too. The password is requested
 * only from this success callback, so this listener asks for it only once a name has arrived.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.util.Log
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.android.volley.Response
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

/**
 * Listener used for fetching the device SSID name, then the device SSID password
 */
internal object DeviceSsidNameListener : Response.Listener<AylaDatum> {
    override fun onResponse(response: AylaDatum?) {
        Log.d(
            DeviceDetailsActivity::class.java.simpleName,
            "fetchAylaDatumTask: DeviceSSIDName response : " + response?.value
        )
        // A null response or value is stored as the text "null", not as an empty string.
        DeviceHomeActivity._deviceSSIDName = response?.value.toString() + ""
        val deviceSsidErrorName = object : ErrorListener {
            override fun onErrorResponse(error: AylaError?) {

            }
        }
        // Skipped when no device is set; password errors are ignored, so an earlier password
        // stays.
        DeviceControlActivity.aylaDevice?.fetchAylaDatum(
            "DeviceSSIDPassword",
            Response.Listener<AylaDatum> { passwordResponse ->
                Log.d(
                    DeviceDetailsActivity::class.java.simpleName,
                    "fetchAylaDatumTask: DeviceSSIDPassword response : " + passwordResponse?.value
                )
                DeviceHomeActivity._deviceSSIDPassword = passwordResponse?.value.toString() + ""
            }, deviceSsidErrorName
        )
    }

}
