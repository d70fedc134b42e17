/*
 * Passes a failed scan for the device's access point to the delegate's scan-failure handler, with
 * a retry callback that repeats the scan using the same device SSID and password. Without a
 * delegate, the error is only logged.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

class ScanErrorListener(
    val change: DeviceSSIDChange,
    val deviceName: String,
    val deviceSsidPassword: String
) : ErrorListener {
    override fun onErrorResponse(error: AylaError?) {
        if (change._delegate != null) change._delegate!!.scanForDeviceDidFail(
            error,
            ScanErrorRetryCallback(this)
        )
        Log.e("scanForDevices ", "ErrorListener " + error.toString())
    }
}
