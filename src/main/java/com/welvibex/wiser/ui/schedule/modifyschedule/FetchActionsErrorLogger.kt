/*
 * One shared listener that only logs a failed action fetch. It expects a non-null error, because
 * the message is read through !!.
 */
package com.welvibex.wiser.ui.schedule.modifyschedule

import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener

internal object FetchActionsErrorLogger : ErrorListener {
                override fun onErrorResponse(error: AylaError?) {
                    Log.e("fetchActions ", "onErrorResponse " + error!!.localizedMessage)
                }
}
