/*
 * Handles the result of the scan for the device's access point. A null or empty array becomes a
 * PreconditionError sent to the delegate's scan-failure handler; its retry scans again, and its
 * abort reopens the AP-mode prompt. A non-empty array goes to the delegate's success handler,
 * which picks a result through ScanResultSelectCallback and connects to it with the stored device
 * password.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.net.wifi.ScanResult
import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.error.PreconditionError

class ScanForDevicesListener(
    val change: DeviceSSIDChange,
    val deviceSsidPassword: String,
    val deviceName: String
) : Response.Listener<Array<ScanResult>> {
    override fun onResponse(results: Array<ScanResult>?) {

        if (results == null || results.size <= 0) {
            // Give the user a chance to retry
            Log.e("scanForDevices ", "No device found ")
            val error = PreconditionError("No device found")
            if (change._delegate != null) change._delegate!!.scanForDeviceDidFail(
                error,
                ScanForDevicesRetryCallback(this)
            )
        } else {
            Log.e("scanForDevices ", "deviceName1 " + results[0].SSID)
            if (change._delegate != null) change._delegate!!.scanForDeviceDidSucceed(
                results,
                ScanResultSelectCallback(this)
            )
        }

    }

}
