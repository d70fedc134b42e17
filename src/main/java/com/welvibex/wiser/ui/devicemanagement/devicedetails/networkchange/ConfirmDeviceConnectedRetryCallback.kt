/*
 * After a failed confirmation, retry reruns confirmDeviceConnected with the listener's stored dsn
 * and setupToken, while abort exits setup and then finishes the change.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback

internal class ConfirmDeviceConnectedRetryCallback(private val listener: ConfirmDeviceConnectedErrorListener) : OnRetryCallback {

    override fun retry() {
        listener.change.confirmDeviceConnected(
            listener.dsn,
            listener.setupToken
        )
    }

    override fun abort() {
        listener.change.exitSetup()
        listener.change.finish()
    }
}
