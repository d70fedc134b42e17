/*
 * Predicate that accepts a scan result whose SSID contains the stored device SSID as a substring.
 * Both the result and the stored SSID must be non-null.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.net.wifi.ScanResult
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

object ScanResultFilter : AylaPredicate<ScanResult> {
    override fun test(result: ScanResult?): Boolean {
        return result!!.SSID.contains(
            DeviceHomeActivity._deviceSSIDName!!
        )
    }
}
