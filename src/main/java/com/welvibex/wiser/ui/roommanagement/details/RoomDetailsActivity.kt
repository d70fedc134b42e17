package com.welvibex.wiser.ui.roommanagement.details

/**
 * Log tag for the room details screen.
 */
private const val TAG = "RoomDetailsActivity"
