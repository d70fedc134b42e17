package com.welvibex.wiser.ui.schedule.manageschedule

/**
 * Log tag for the manage-schedule list adapter, private to this file.
 */
private const val TAG = "ManageScheduleAdapter"
