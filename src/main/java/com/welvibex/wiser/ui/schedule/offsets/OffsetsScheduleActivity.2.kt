package com.welvibex.wiser.ui.schedule.offsets

/**
 * Log tag for this screen, matching the class name for filtering log output.
 */
private const val TAG = "OffsetsScheduleActivity"
