@file:JvmName("FetchDeviceRoomModelKt")

package com.welvibex.wiser.ui.devicemanagement.devicedetails

/**
 * File-level log tag; the class logs with its own string literal instead.
 */
private const val TAG = "FetchDeviceRoomModel"
