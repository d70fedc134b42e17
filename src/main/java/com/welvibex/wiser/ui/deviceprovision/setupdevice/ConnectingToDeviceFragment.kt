package com.welvibex.wiser.ui.deviceprovision.setupdevice

/**
 * Log tag shortened to 23 characters, the length Android allows for log tags.
 */
private const val TAG = "ConnectingToDeviceFragm"
