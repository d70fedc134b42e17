package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController

internal object DiscoverAccessPointsFilter : AylaPredicate<AylaWifiScanResults.Result> {
    override fun test(result: AylaWifiScanResults.Result): Boolean {
        // The prefix before the first dash in the device SSID identifies the device's own access
        // points, for example "Wiser-1234" gives "Wiser".
        val ssid_array = DeviceHomeActivity._deviceSSIDName?.split("-".toRegex())?.toTypedArray()
        // split always returns at least one element, so the fallback branch is not taken; a null
        // device SSID throws at the !! instead.
        val ssid =
            if (ssid_array!!.size > 0) ssid_array[0] else DeviceHomeActivity._deviceSSIDName
        // Skip access points that belong to the device itself
        var device = !result.ssid.startsWith(ssid!!)
        // When only 2.4 GHz networks are allowed, an access point must pass both the band check
        // and the device-prefix check.
        if (DeviceHomeActivity.discoverOnly24GHzNetworks) {
            Log.e("scanForDevices ", "_handler3 ")
            device =
                WiFiSetupController.is24GHzWiFi(result) && device
        } else {
            Log.e("scanForDevices ", "_handler2 ")
        }
        return device
    }
}
