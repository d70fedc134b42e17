package com.welvibex.wiser.ui.schedule.manageschedule

/**
 * Log tag for the manage-schedule screen, kept private to this file.
 */
private const val TAG = "ManageScheduleActivity"
