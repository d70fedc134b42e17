/*
 * On any update error, creates the WifiSSID datum instead from the stored target SSID; creation
 * success exits setup and finishes the change, failure is only logged, and a null aylaDevice skips
 * it all.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

internal class UpdateWifiSsidDatumErrorListener(val change: DeviceSSIDChange) : ErrorListener {
    override fun onErrorResponse(e: AylaError) {

        DeviceControlActivity.aylaDevice?.createDatum(
            "WifiSSID",
            DeviceHomeActivity._targetNetworkSSIDName,
            CreateWifiSsidDatumResponseListener(this),
            CreateWifiSsidDatumErrorLogger
        )
    }
}
