/*
 * Error listener for creating the WifiSSID datum; it only logs the failure and never retries.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

object CreateWifiSsidDatumErrorLogger : ErrorListener {
    override fun onErrorResponse(e: AylaError) {
        Log.e("fetchAylaDatumTask ", "error $e")
    }
}
