package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController

/**
 * Records every scanned SSID in deviceList before filtering, so the list also holds the SSIDs the
 * filter rejects.
 */
internal class FetchDeviceAccessPointsFilter(private val deviceList: ArrayList<String>) : AylaPredicate<AylaWifiScanResults.Result> {

    override fun test(result: AylaWifiScanResults.Result): Boolean {
        Log.e("scanForDevicesSSID ", "result ${result.ssid}")
        // Added once per test call, so if a result is tested twice its SSID appears twice.
        deviceList.add(result.ssid)
        // The prefix before the first dash marks the device's own access points; a null device
        // SSID throws.
        val ssid_array = DeviceHomeActivity._deviceSSIDName?.split("-".toRegex())?.toTypedArray()
        val ssid = if (ssid_array!!.size > 0) ssid_array[0] else DeviceHomeActivity._deviceSSIDName
        // Skip access points that belong to the device itself
        var device = !result.ssid.startsWith(ssid!!)
        // With the 2.4 GHz restriction on, both conditions must hold for the access point to be
        // kept.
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
