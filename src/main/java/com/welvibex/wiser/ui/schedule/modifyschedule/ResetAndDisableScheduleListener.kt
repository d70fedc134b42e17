/*
 * Once the preceding request succeeds, it rewrites the activity's schedule to default fields. It
 * then asks the device to disable that schedule. The outcome goes to ScheduleDisabledListener or
 * DisableScheduleErrorListener, both built around this listener so they can reach its activity.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity

// Resets the schedule to its default values, then disables it on the device
internal class ResetAndDisableScheduleListener(val activity: CreateorUpdateSchedule) : Response.Listener<AylaAPIRequest.EmptyResponse> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                    // The display name falls back to the schedule's own name.
                    activity.aylaSchedule?.displayName = activity.aylaSchedule?.name
                    activity.aylaSchedule?.startTimeEachDay = "00:00:00"
                    activity.aylaSchedule?.endTimeEachDay = ""
                    // All seven days are selected.
                    activity.aylaSchedule?.daysOfWeek = intArrayOf(1, 2, 3, 4, 5, 6, 7)
                    activity.aylaSchedule?.duration = 0
                    activity.aylaSchedule?.isUtc = false
                    // Throws if the shared device is null when the first response arrives.
                    DeviceControlActivity.aylaDevice!!.disableSchedule(
                        activity.aylaSchedule,
                        ScheduleDisabledListener(this),
                        DisableScheduleErrorListener(this)
                    )
                }

}
