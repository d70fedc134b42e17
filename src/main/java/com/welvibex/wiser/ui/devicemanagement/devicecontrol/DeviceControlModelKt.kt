package com.welvibex.wiser.ui.devicemanagement.devicecontrol

/**
 * Private to this file, so it does not clash with the TAG in DeviceControlActivityKt.kt.
 */
private const val TAG = "DeviceControlModel"
