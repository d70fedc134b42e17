package com.welvibex.wiser.ui.schedule.modifyschedule

import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

/**
 * Failures of the first delete step are dropped, so no disable call follows.
 */
internal object `CreateorUpdateSchedule$deleteSchedule$2` : ErrorListener {
        override fun onErrorResponse(error: AylaError?) {
            // Errors are ignored
        }
}
