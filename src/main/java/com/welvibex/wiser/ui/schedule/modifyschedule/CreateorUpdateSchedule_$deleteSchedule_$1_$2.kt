package com.welvibex.wiser.ui.schedule.modifyschedule

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

/**
 * Only logs the disable failure; the progress dialog is not dismissed here.
 */
internal object `CreateorUpdateSchedule$deleteSchedule$1$2` : ErrorListener {
            override fun onErrorResponse(error: AylaError?) {
                Log.e("deleteSchedule ", "error " + error.toString())
            }
}
