package com.welvibex.wiser.ui.devicemanagement.devicedetails

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

/**
 * Ignores errors while fetching wifi ssid
 */
internal object WifiSsidErrorListener : ErrorListener {
    /**
     * Failures leave the stored SSID fields unchanged.
     */
    override fun onErrorResponse(error: AylaError?) {}

}
