package com.welvibex.wiser.ui.room.view

/**
 * File-level tag. The log calls in the holder use their own literal strings, not this constant.
 */
private const val TAG = "RoomViewHolder"
