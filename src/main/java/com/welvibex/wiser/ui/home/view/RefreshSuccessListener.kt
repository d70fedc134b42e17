/*
 * Provides one shared Volley listener for AylaDatum responses that logs the datum's key; a null
 * response throws at the non-null assertion.
 */
package com.welvibex.wiser.ui.home.view

import android.util.Log

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum

internal object RefreshSuccessListener : Response.Listener<AylaDatum> {
    override fun onResponse(response: AylaDatum?) {
        Log.e("Success  ","response "+response!!.key)

    }
}
