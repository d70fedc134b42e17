/*
 * Retry registers the same setup device again. Abort exits setup and still writes the Wi-Fi datums
 * through createAylaDatumTask, whose success closes the screen.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback

class RegisterDeviceRetryCallback(val listener: RegisterDeviceErrorListener) : OnRetryCallback {
    override fun retry() {
        listener.change.registerDevice(
            listener.deviceManager,
            listener.connectedSetupDevice,
            listener.setupToken
        )
    }

    override fun abort() {
        listener.change.exitSetup()
        listener.change.createAylaDatumTask()
    }

}
