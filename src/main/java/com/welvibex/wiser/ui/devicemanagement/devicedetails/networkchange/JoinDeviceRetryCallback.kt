/*
 * Retry and abort for a failed device join. Retry repeats joinDeviceToService with the SSID and
 * password kept in the listener. Abort reconnects to the original network without confirming the
 * device.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback

class JoinDeviceRetryCallback(val listener: JoinDeviceErrorListener) : OnRetryCallback {
    override fun retry() {
        Log.e("scanForDevices ", "joinDeviceToService retry")
        listener.change.joinDeviceToService(listener.ssid,listener.password,)
    }

    override fun abort() {
        Log.e("scanForDevices ", "joinDeviceToService abort")
        listener.change.reconnectToOriginalNetwork(false)
    }

}
