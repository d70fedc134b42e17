package com.welvibex.wiser.ui.devicemanagement.devicecontrol

/**
 * File-private, so it does not clash with the TAG of the same name in the sibling file of this
 * package.
 */
private const val TAG = "DeviceControlActivity"
