@file:JvmName("ReorderModelKt")

package com.welvibex.wiser.ui.reorderroom.model

/**
 * Log tag, visible only inside this file.
 */
private const val TAG = "ReorderModel"
