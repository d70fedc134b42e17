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
    override fun onResponse(p0: AylaDatum?) {
        // Stores the target network SSID, then fetches the device SSID name and password.
        Log.d(
            DeviceDetailsActivity::class.java.simpleName,
            "fetchAylaDatumTask: WifiSSID response : " + p0?.value
        )
        // A null datum or value yields the literal text "null" here, since toString on a null
        // receiver gives "null"; readers of this field never see Kotlin null.
        DeviceHomeActivity._targetNetworkSSIDName = p0?.value.toString() + ""

        // The name fetch starts only after the SSID response, so the three fields are filled in
        // order: SSID, then name, then password.
        val deviceSsidName = Response.Listener<AylaDatum> { p0 ->
            Log.d(
                DeviceDetailsActivity::class.java.simpleName,
                "fetchAylaDatumTask: DeviceSSIDName response : " + p0?.value
            )
            DeviceHomeActivity._deviceSSIDName = p0?.value.toString() + ""
            val deviceSsidErrorName = object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                }
            }
            // If aylaDevice is null the password fetch is skipped silently and the old password
            // value stays.
            DeviceControlActivity.aylaDevice?.fetchAylaDatum(
                "DeviceSSIDPassword",
                Response.Listener<AylaDatum> { p0 ->
                    Log.d(
                        DeviceDetailsActivity::class.java.simpleName,
                        "fetchAylaDatumTask: DeviceSSIDPassword response : " + p0?.value
                    )
                    DeviceHomeActivity._deviceSSIDPassword = p0?.value.toString() + ""
                }, deviceSsidErrorName
            )
        }
        // Failures of the name fetch are swallowed, so the password is never fetched and
        // _deviceSSIDName keeps its previous value.
        val nameSsidFailed = object : ErrorListener {
            override fun onErrorResponse(p0: AylaError?) {
            }
        }
        DeviceControlActivity.aylaDevice?.fetchAylaDatum(
            "DeviceSSIDName",
            deviceSsidName,
            nameSsidFailed
        )
    }

}
