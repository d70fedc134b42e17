package com.welvibex.wiser.ui.schedule.manageschedule

/**
 * Log tag for the manage-schedule model, private to this file.
 */
private const val TAG = "ManageScheduleModel"
