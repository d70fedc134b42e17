package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnPromptForAccessPointPasswordCallback

/**
 * Stores the credentials chosen for the target network and joins the device to it,
 * or starts a new access point discovery when a rescan is requested.
 */
class DiscoverAccessPointsPasswordCallback(private val responseListener: DiscoverAccessPointsResponseListener) : OnPromptForAccessPointPasswordCallback {

    /**
     * The chosen credentials are saved in shared state before the join, because later steps read
     * the target SSID from there.
     */
    override fun onPasswordReceived(ssid: String, password: String) {
        Log.e("scanForDevices ", "AylaWifiScanResults2 ")
        DeviceHomeActivity._targetNetworkSSIDName = ssid
        DeviceHomeActivity._targetNetworkPassword = password

        // Passes the stored values rather than the parameters; they are equal because they were
        // assigned just above.
        responseListener.runnable.scanListener.change.joinDeviceToService(
            DeviceHomeActivity._targetNetworkSSIDName,
            DeviceHomeActivity._targetNetworkPassword
        )
    }

    /**
     * Starts the whole discovery again, including a new device scan and the delayed fetch.
     */
    override fun onRescanForAccessPoints() {
        Log.e("scanForDevices ", "onRescanForAccessPoints ")
        responseListener.runnable.scanListener.change.discoverDeviceAccessPoints()
    }
}
