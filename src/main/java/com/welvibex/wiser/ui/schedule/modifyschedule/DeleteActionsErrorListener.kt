package com.welvibex.wiser.ui.schedule.modifyschedule

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

/**
 * A failure of the first delete step ends the progress dialog and tells the user; no disable call
 * follows.
 */
internal class DeleteActionsErrorListener(val activity: CreateorUpdateSchedule) : ErrorListener {
        /**
         * The error itself is neither logged nor shown; the user sees only the generic
         * Internet_or_operation message.
         */
        override fun onErrorResponse(error: AylaError?) {
            activity.dialog.dismiss()
            CommonFunc.errorpopup(activity, "", activity.resources.getString(R.string.Internet_or_operation))
        }
}
