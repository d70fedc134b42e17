@file:JvmName("RoomListAdapterKt")

package com.welvibex.wiser.ui.room.view

/**
 * Tag for this file's log lines. It is file-private, so it does not clash with RoomFragment's TAG.
 */
private const val TAG = "RoomListAdapter"
