/*
 * Passes a failed device registration to the screen's delegate with a retry callback. It keeps the
 * device manager, setup device and setup token so a retry can register the same candidate again,
 * and it logs the error after the delegate call either way.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.setup.AylaSetupDevice

class RegisterDeviceErrorListener(
    val change: DeviceSSIDChange,
    val deviceManager: AylaDeviceManager,
    val connectedSetupDevice: AylaSetupDevice,
    val setupToken: String
) :
    ErrorListener {
    override fun onErrorResponse(error: AylaError) {
        // Without a delegate the failure is only logged.
        if (change._delegate != null)
            change._delegate!!.registerDeviceDidFail(
                error,
                RegisterDeviceRetryCallback(this)
            )
        Log.e("scanForDevices ", "registerDevice error " + error.toString())
    }
}
