package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

/**
 * Same log-only handling as FetchAylaDatumTaskErrorLogger, with the same tag.
 */
object FetchAylaDatumTaskErrorLogger2 : ErrorListener {
    override fun onErrorResponse(e: AylaError) {
        Log.e("fetchAylaDatumTask ", "error $e")
    }
}
