/*
 * Writes the AylaError to the Android error log and takes no other action on failure.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

object CreateDeviceSsidDatumErrorLogger : ErrorListener {
    override fun onErrorResponse(e: AylaError) {
        Log.e("fetchAylaDatumTask ", "error $e")
    }
}
