package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

/**
 * When the device's scan request succeeds, waits the configured delay and then fetches
 * the access points the device found
 */
class DiscoverAccessPointsScanListener(val change: DeviceSSIDChange): Response.Listener<AylaAPIRequest.EmptyResponse>{

    override fun onResponse(response: AylaAPIRequest.EmptyResponse) {
        // The device needs time to finish scanning; the configured seconds are turned into
        // milliseconds, for example 5 gives 5000.
        change._handler?.postDelayed(
            DiscoverAccessPointsRunnable(this),
            DeviceHomeActivity.delayTimeToFetchDeviceScanAccessPointsInSeconds * 1000L
        )
    }
}
