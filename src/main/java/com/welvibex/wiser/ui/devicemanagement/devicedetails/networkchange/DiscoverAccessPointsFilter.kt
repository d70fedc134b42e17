/*
 * Filters the device's Wi-Fi scan results: SSIDs starting with the device SSID's prefix are
 * dropped, and if only 2.4 GHz networks are wanted, other bands are dropped too.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController

internal object DiscoverAccessPointsFilter : AylaPredicate<AylaWifiScanResults.Result> {
    override fun test(result: AylaWifiScanResults.Result): Boolean {
        // The prefix is the text before the first hyphen, so a device SSID of Dev-1234 gives Dev;
        // a null _deviceSSIDName makes the !! checks throw.
        val ssidParts = DeviceHomeActivity._deviceSSIDName?.split("-".toRegex())?.toTypedArray()
        val devicePrefix =
            if (ssidParts!!.size > 0) ssidParts[0] else DeviceHomeActivity._deviceSSIDName
        // Skip access points that belong to the device itself
        var keep = !result.ssid.startsWith(devicePrefix!!)
        if (DeviceHomeActivity.discoverOnly24GHzNetworks) {
            Log.e("scanForDevices ", "_handler3 ")
            keep =
                WiFiSetupController.is24GHzWiFi(result) && keep
        } else {
            Log.e("scanForDevices ", "_handler2 ")
        }
        return keep
    }
}
