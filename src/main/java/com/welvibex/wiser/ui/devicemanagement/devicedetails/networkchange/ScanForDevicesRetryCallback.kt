/*
 * Retry and abort for an empty device scan. Retry scans again with the same SSID and password.
 * Abort hides the spinner and reopens the AP-mode prompt, whose Yes button scans once more and
 * whose cancel exits setup and closes the screen.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback

class ScanForDevicesRetryCallback(val listener: ScanForDevicesListener) : OnRetryCallback {
    override fun retry() {
        listener.change.scanForDevices(listener.deviceName, listener.deviceSsidPassword)
        Log.e("scanForDevices ", "deviceName4 ")
    }

    override fun abort() {
        Log.e("scanForDevices ", "deviceName4 about")
        listener.change.dialog.dismiss()
        listener.change.showCustomDialogAPMode(
            listener.change.resources.getString(R.string.yes_sure),
            "Please make your Device is in AP Mode!"
        )
    }

}
