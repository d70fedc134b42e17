/*
 * Declares a callback that passes a Wi-Fi SSID, password and security type as three strings.
 */
package com.welvibex.wiser.ui.deviceprovision.interfaces

interface Wifiinfo {
    fun onCallBackWifiinfo(wifissid:String,wifipassword:String,websecurity:String)
}
