package com.welvibex.wiser.ui.devicemanagement.ramp

/**
 * Logging tag for this file.
 */
private const val TAG = "RampUpDown"
