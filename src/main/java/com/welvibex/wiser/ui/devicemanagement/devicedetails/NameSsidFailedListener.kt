/*
 * Logs a debug line, tagged with the DeviceDetailsActivity class name, when a request it is given
 * to fails.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

/**
 * Logs a failure while fetching wifi ssid
 */
internal object NameSsidFailedListener : ErrorListener {
    /**
     * The error itself is not read.
     */
    override fun onErrorResponse(error: AylaError?) {
        Log.d(DeviceDetailsActivity::class.java.simpleName, "onCreate: fail")
    }

}
