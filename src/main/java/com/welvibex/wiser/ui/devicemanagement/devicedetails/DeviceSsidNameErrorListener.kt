package com.welvibex.wiser.ui.devicemanagement.devicedetails

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

/**
 * Ignores errors while fetching the device SSID name
 */
internal object DeviceSsidNameErrorListener : ErrorListener {
    /**
     * Errors are dropped, so no password fetch follows.
     */
    override fun onErrorResponse(error: AylaError?) {
    }

}
