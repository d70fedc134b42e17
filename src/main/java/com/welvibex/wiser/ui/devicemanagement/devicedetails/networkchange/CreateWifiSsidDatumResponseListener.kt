/*
 * After the WifiSSID datum is created, ignores the datum, exits setup, then finishes the change
 * reached through the error listener.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum

internal class CreateWifiSsidDatumResponseListener(private val listener: UpdateWifiSsidDatumErrorListener) : Response.Listener<AylaDatum> {

    override fun onResponse(datum: AylaDatum) {
        listener.change.exitSetup()
        listener.change.finish()
    }
}
