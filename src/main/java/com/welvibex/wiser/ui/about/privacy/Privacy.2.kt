package com.welvibex.wiser.ui.about.privacy

/**
 * Log tag for this package; holds no state of its own.
 */
private const val TAG = "Privacy"
