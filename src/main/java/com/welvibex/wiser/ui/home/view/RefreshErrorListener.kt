/*
 * Provides one shared ErrorListener object whose onErrorResponse receives an AylaError and returns
 * without acting on it.
 */
package com.welvibex.wiser.ui.home.view

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

internal object RefreshErrorListener : ErrorListener {

    override fun onErrorResponse(error: AylaError) {
    }
}
