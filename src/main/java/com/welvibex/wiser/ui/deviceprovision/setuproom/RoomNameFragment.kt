package com.welvibex.wiser.ui.deviceprovision.setuproom

/**
 * Log tag for this screen's messages.
 */
private const val TAG = "RoomNameFragment"
