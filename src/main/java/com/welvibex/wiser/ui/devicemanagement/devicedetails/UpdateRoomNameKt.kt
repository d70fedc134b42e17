@file:JvmName("UpdateRoomNameKt")

package com.welvibex.wiser.ui.devicemanagement.devicedetails

/**
 * File-level log tag for room-name updates.
 */
private const val TAG = "UpdateRoomName"
