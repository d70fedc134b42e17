/*
 * Only logs a failed access point fetch under the scanForDevices tag; no recovery or delegate call
 * follows.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

object FetchDeviceAccessPointsErrorLogger : ErrorListener {
    override fun onErrorResponse(e: AylaError) {
        Log.e("scanForDevices ", "error $e")
    }
}
