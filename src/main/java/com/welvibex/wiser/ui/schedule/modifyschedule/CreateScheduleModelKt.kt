package com.welvibex.wiser.ui.schedule.modifyschedule

/**
 * Log tag for the create-schedule model, private to this file.
 */
private const val TAG = "CreateScheduleModel"
