/*
 * Reports a failed device connection confirmation to the change's delegate with a retry callback
 * holding dsn and setupToken; with no delegate, the error is only logged.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

internal class ConfirmDeviceConnectedErrorListener(val change: DeviceSSIDChange, val dsn: String, val setupToken: String) : ErrorListener {

    override fun onErrorResponse(e: AylaError) {
        change._delegate?.confirmDeviceConnectedDidFail(
            e,
            ConfirmDeviceConnectedRetryCallback(this)
        )
        Log.e("scanForDevices ", "confirmDeviceConnected error $e")
    }
}
