package com.welvibex.wiser.ui.devicemanagement.devicedetails

/**
 * Log tag for this file; nothing shown here reads it.
 */
private const val TAG = "DeviceDetailsActivity"
