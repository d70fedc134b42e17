/*
 * Declares the single callback that a screen uses to ask for navigation to a screen named by a
 * string tag.
 */
package com.welvibex.wiser.ui.deviceprovision.interfaces

interface DeviceNavigation {
    fun onCallBackDeviceNavigation(tag: String)
}
