/*
 * Ignores errors from exiting setup entirely: nothing is logged, reported or retried.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

internal object ExitSetupErrorListener : ErrorListener {
    override fun onErrorResponse(e: AylaError) {}
}
