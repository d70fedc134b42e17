@file:JvmName("AboutKt")

package com.welvibex.wiser.ui.about

/**
 * Log tag shared by the About screen through this file-level constant.
 */
internal const val TAG: String = "About"
