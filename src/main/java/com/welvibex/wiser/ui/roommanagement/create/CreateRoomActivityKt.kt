package com.welvibex.wiser.ui.roommanagement.create

/**
 * File-level tag that nothing in the activity refers to.
 */
private const val TAG = "CreateRoomActivity"
