/*
 * Retry calls connectToNewDevice again with the credentials the error listener captured; abort
 * calls reconnectToOriginalNetwork with false instead of trying again.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback

internal class ConnectToNewDeviceRetryCallback(private val listener: ConnectToNewDeviceErrorListener) : OnRetryCallback {

    override fun retry() {
        listener.change.connectToNewDevice(
            listener.ssid,
            listener.password,
            listener.securityType
        )
    }

    override fun abort() {
        listener.change.reconnectToOriginalNetwork(false)
    }
}
