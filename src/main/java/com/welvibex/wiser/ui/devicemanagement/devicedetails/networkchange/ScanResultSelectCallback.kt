/*
 * Connects to the result the delegate selected. It uses the result's own SSID, the device password
 * kept in ScanForDevicesListener, and a security type that getSecurityType reads from the result's
 * capabilities, computed once for the log and again for the call.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.net.wifi.ScanResult
import android.util.Log
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnSelectDeviceScanResultsCallback

class ScanResultSelectCallback(val listener: ScanForDevicesListener) :
    OnSelectDeviceScanResultsCallback {
    override fun onSelected(result: ScanResult) {
        Log.e("scanForDevices ", "deviceName2 " + listener.change.getSecurityType(result.capabilities))
        listener.change.connectToNewDevice(
            result.SSID,
            listener.deviceSsidPassword,
            listener.change.getSecurityType(result.capabilities)
        )
    }

}
