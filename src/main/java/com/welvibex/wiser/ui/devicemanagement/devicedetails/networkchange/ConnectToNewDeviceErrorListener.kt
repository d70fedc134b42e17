/*
 * Reports a connectToNewDevice failure to the change's delegate, keeping ssid, password and the
 * nullable securityType so the attached retry callback can repeat it; with no delegate, nothing
 * happens.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.setup.AylaSetup

internal class ConnectToNewDeviceErrorListener(
    val change: DeviceSSIDChange,
    val ssid: String,
    val password: String,
    val securityType: AylaSetup.WifiSecurityType?
) : ErrorListener {

    override fun onErrorResponse(e: AylaError) {
        change._delegate?.connectToNewDeviceDidFail(
            e,
            ConnectToNewDeviceRetryCallback(this)
        )
    }
}
