/*
 * After the device confirms the disable, it ends the progress dialog, shows a long "schedule
 * removed" toast and closes the screen.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import android.widget.Toast
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaSchedule
import com.welvibex.wiser.R

internal class ScheduleDisabledListener(val parent: ResetAndDisableScheduleListener) : Response.Listener<AylaSchedule> {
            override fun onResponse(response: AylaSchedule?) {
                // Dismissed before finish so the dialog does not outlive its activity.
                parent.activity.dialog.dismiss()
                Toast.makeText(
                    parent.activity,
                    parent.activity.resources.getString(R.string.ScheduleRemoved),
                    Toast.LENGTH_LONG
                ).show()

                // Closes the screen only on success; on error the screen stays open.
                parent.activity.finish()
            }

}
