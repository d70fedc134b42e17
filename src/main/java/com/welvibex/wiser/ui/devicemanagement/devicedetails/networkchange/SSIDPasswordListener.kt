/*
 * Last step of the datum fetch chain. It stores the fetched DeviceSSIDPassword in the static that
 * the AP-mode prompt's Yes button later reads, and it logs only that a response came, not the
 * value.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

val SSIDPasswordListener = Response.Listener<AylaDatum> { response ->
    Log.d("DeviceDetailsActivity", "fetchAylaDatumTask: DeviceSSIDPassword response received")
    DeviceHomeActivity._deviceSSIDPassword = response!!.value.toString()
}
