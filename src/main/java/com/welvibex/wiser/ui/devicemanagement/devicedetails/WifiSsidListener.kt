/*
 * Stores the wifi network SSID reported by the device, then chains two more datum fetches on the
 * shared device for its own SSID name and password, saving each into static fields of
 * DeviceHomeActivity. Each fetch is sent only from the previous one's success callback, so the
 * order is fixed: WifiSSID, DeviceSSIDName, DeviceSSIDPassword. A failure in either chained fetch
 * is dropped silently and stops the chain there, leaving later fields unchanged.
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
 * Listener used for fetching wifi ssid
 */
internal object WifiSsidListener : Response.Listener<AylaDatum> {
    override fun onResponse(response: AylaDatum?) {
        // Stores the target network SSID, then fetches the device SSID name and password.
        Log.d(
            DeviceDetailsActivity::class.java.simpleName,
            "fetchAylaDatumTask: WifiSSID response : " + response?.value
        )
        // A null response or value is stored as the text "null".
        DeviceHomeActivity._targetNetworkSSIDName = response?.value.toString() + ""

        val deviceSsidName = Response.Listener<AylaDatum> { nameResponse ->
            Log.d(
                DeviceDetailsActivity::class.java.simpleName,
                "fetchAylaDatumTask: DeviceSSIDName response : " + nameResponse?.value
            )
            DeviceHomeActivity._deviceSSIDName = nameResponse?.value.toString() + ""
            val deviceSsidErrorName = object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                }
            }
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
        // Empty, so a failed name fetch neither logs nor goes on to fetch the password.
        val nameSsidFailed = object : ErrorListener {
            override fun onErrorResponse(error: AylaError?) {
            }
        }
        // Skipped entirely when no device is set, so neither name nor password is refreshed.
        DeviceControlActivity.aylaDevice?.fetchAylaDatum(
            "DeviceSSIDName",
            deviceSsidName,
            nameSsidFailed
        )
    }

}
