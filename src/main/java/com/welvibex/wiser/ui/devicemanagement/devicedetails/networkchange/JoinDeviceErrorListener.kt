/*
 * Handles a failed connectDeviceToService call from joinDeviceToService. It first hides the
 * screen's spinner and then splits on the error type. A NetworkError goes straight to reconnecting
 * to the original network with confirmation. Any other error goes to the delegate's join-failure
 * handler with a retry callback that keeps this listener's SSID and password.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.AylaLog
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.NetworkError

class JoinDeviceErrorListener(val change: DeviceSSIDChange, val ssid: String, val password: String) :
    ErrorListener {
    override fun onErrorResponse(error: AylaError?) {
        Log.e("scanForDevices ", "joinDeviceToService error " + error.toString())

        change.dialog.dismiss()
        AylaLog.e("WiFiSetupController", "joinDeviceToService error:" + error)
        if (error is NetworkError) {
            Log.e("scanForDevices ", "joinDeviceToService if NetworkError")
            change.reconnectToOriginalNetwork(true)
        } else {
            if (change._delegate != null) change._delegate!!.joinDeviceToServiceDidFail(
                error,
                JoinDeviceRetryCallback(this)
            )
        }
    }
}
