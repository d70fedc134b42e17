package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

/**
 * Log tag shared by this file.
 */
private const val TAG = "DeviceDetailsActivity"
