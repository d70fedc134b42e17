/*
 * Second step of the datum fetch chain. It stores the fetched DeviceSSIDName value as the device's
 * own SSID and then fetches DeviceSSIDPassword. The response must be non-null, since the listener
 * dereferences it with !!.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

val SSIDNameListener = Response.Listener<AylaDatum> { response ->
    Log.d("DeviceDetailsActivity", "fetchAylaDatumTask: DeviceSSIDName ~~ response : "+response!!.value)
    DeviceHomeActivity._deviceSSIDName = response.value.toString()
    val aylaDevice = DeviceControlActivity.aylaDevice
    aylaDevice?.fetchAylaDatum("DeviceSSIDPassword",
        SSIDPasswordListener,
        SSIDPasswordErrorListener
    )
}
