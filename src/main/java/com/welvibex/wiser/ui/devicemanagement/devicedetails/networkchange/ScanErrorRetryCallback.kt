/*
 * Retry reruns scanForDevices with the listener's device SSID and password; abort does nothing, so
 * the screen stays as it is.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback

class ScanErrorRetryCallback(val listener: ScanErrorListener) : OnRetryCallback {
    override fun retry() {
        listener.change.scanForDevices(listener.deviceName, listener.deviceSsidPassword)
        Log.e("scanForDevices ", "deviceName5 ")
    }

    override fun abort() {
    }

}
