/*
 * Declares a callback that passes a device's SSID and password as two strings.
 */
package com.welvibex.wiser.ui.deviceprovision.interfaces

interface Deviceinfo {
    fun onCallBackDeviceinfo(devicessid:String,devicepassword:String)
}
