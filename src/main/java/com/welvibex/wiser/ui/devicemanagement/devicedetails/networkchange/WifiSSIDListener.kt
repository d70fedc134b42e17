/*
 * First step of a three-fetch datum chain that fetchSSIDAylaDatumTask starts. It stores the
 * WifiSSID value as the target network name and then fetches DeviceSSIDName, whose listener in
 * turn fetches DeviceSSIDPassword. Each step starts only after the previous one succeeds.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

val WifiSSIDListener = Response.Listener<AylaDatum> { response ->
    Log.d("DeviceDetailsActivity", "fetchAylaDatumTask: WifiSSID ~~ response : "+response!!.value)
    DeviceHomeActivity._targetNetworkSSIDName = response.value.toString()
    val aylaDevice = DeviceControlActivity.aylaDevice
    aylaDevice?.fetchAylaDatum("DeviceSSIDName",
        SSIDNameListener,
        SSIDNameErrorListener
    )
}
