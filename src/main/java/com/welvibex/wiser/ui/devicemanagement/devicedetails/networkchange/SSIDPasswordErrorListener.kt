/*
 * Error listener for the DeviceSSIDPassword fetch; its body is empty, so failures are ignored.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import com.aylanetworks.aylasdk.error.ErrorListener

val SSIDPasswordErrorListener = ErrorListener {
}
