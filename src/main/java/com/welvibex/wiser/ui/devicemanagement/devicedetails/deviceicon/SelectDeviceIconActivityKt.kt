@file:JvmName("SelectDeviceIconActivityKt")

package com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon

/**
 * Log tag for SelectDeviceIconActivity, cut short as written.
 */
private const val TAG = "SelectDeviceIconActivit"
