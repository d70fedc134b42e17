package com.welvibex.wiser.ui.devicemanagement.devicelist

/**
 * File-private log tag matching the class name.
 */
private const val TAG = "ChildViewHolder"
