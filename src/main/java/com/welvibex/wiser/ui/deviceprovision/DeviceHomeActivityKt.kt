@file:JvmName("DeviceHomeActivityKt")

package com.welvibex.wiser.ui.deviceprovision

/**
 * Log tag used for this file's logging.
 */
private const val TAG = "DeviceHomeActivity"
