package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController

/**
 * Records every scanned SSID in ssids before filtering, so the list also holds the SSIDs the
 * filter rejects.
 */
internal class FetchDeviceAccessPointsFilter(private val ssids: ArrayList<String>) : AylaPredicate<AylaWifiScanResults.Result> {

    override fun test(result: AylaWifiScanResults.Result): Boolean {
        Log.e("scanForDevicesSSID ", "result ${result.ssid}")
        // Added once per test call, so if a result is tested twice its SSID appears twice.
        ssids.add(result.ssid)
        // The prefix before the first dash marks the device's own access points; a null device
        // SSID throws.
        val ssidParts = DeviceHomeActivity._deviceSSIDName?.split("-".toRegex())?.toTypedArray()
        val devicePrefix = if (ssidParts!!.size > 0) ssidParts[0] else DeviceHomeActivity._deviceSSIDName
        // Skip access points that belong to the device itself
        var keep = !result.ssid.startsWith(devicePrefix!!)
        // With the 2.4 GHz restriction on, both conditions must hold for the access point to be
        // kept.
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
