package com.welvibex.wiser.ui.schedule.modifyschedule

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

/**
 * Logs the disable failure, ends the progress dialog and tells the user; the screen stays open.
 */
internal class DisableScheduleErrorListener(val parent: ResetAndDisableScheduleListener) : ErrorListener {
            /**
             * A null error prints as "null" here. The dialog dismissed is the same one the delete
             * began with, reached through the parent.
             */
            override fun onErrorResponse(error: AylaError?) {
                Log.e("deleteSchedule ", "error " + error.toString())
                parent.activity.dialog.dismiss()
                CommonFunc.errorpopup(parent.activity, "", parent.activity.resources.getString(R.string.Internet_or_operation))
            }
}
