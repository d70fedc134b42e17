/*
 * Error listener for the WifiSSID fetch; its body is empty, so no later fetch starts.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.aylanetworks.aylasdk.error.ErrorListener

val WifiSSIDErrorListener = ErrorListener {
}
