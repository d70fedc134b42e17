package com.welvibex.wiser.util

/**
 * Used as the log tag for this file.
 */
private val TAG = "CommonFunc"
