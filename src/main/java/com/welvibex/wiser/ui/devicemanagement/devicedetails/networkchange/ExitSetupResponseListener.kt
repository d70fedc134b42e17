/*
 * Accepts the empty success response to an exit-setup request and takes no further action.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest

internal object ExitSetupResponseListener : Response.Listener<AylaAPIRequest.EmptyResponse> {
    override fun onResponse(response: AylaAPIRequest.EmptyResponse) {}
}
