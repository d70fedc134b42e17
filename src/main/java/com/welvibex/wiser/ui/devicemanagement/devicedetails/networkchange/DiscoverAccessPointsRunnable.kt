/*
 * Fetches the device's access points through the current setup, filtered by
 * DiscoverAccessPointsFilter; results go to DiscoverAccessPointsResponseListener and errors to the
 * change's onDiscoverDeviceAccessPointsError.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

class DiscoverAccessPointsRunnable(val scanListener: DiscoverAccessPointsScanListener) : Runnable {

    override fun run() {
        Log.e("scanForDevices ", "_handler1 ")
        // The request is stored in _currentRequest; if _setup is null, no fetch happens and it
        // becomes null.
        DeviceHomeActivity._currentRequest = DeviceHomeActivity._setup?.fetchDeviceAccessPoints(
            DiscoverAccessPointsFilter,
            DiscoverAccessPointsResponseListener(this),
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError) {
                    val change = scanListener.change
                    change.onDiscoverDeviceAccessPointsError(e)
                }
            })
    }
}
