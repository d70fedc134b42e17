package com.welvibex.wiser.ui.schedule.modifyschedule

/**
 * Log tag for the create-or-update screen, private to this file.
 */
private const val TAG = "CreateorUpdateSchedule"
