/*
 * Sends the seekbar position to the device's Level property when the user lets go. Every progress
 * change is cached in level, and on release a datapoint is created whose success or failure
 * callback updates the activity.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.util.Log
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.util.CommonFunc

/**
 * Sends the level chosen on the seekbar to the device
 */
class LevelSeekBarListener(private val activity: DeviceDetailsActivity) :
    OnSeekBarChangeListener {
    /**
     * Null until the first progress change, then the newest position, e.g. 70 after a drag from 40
     * to 70.
     */
    var level: Int? = null

    override fun onStopTrackingTouch(seekBar: SeekBar) {

        Log.e("onSeekBarListener ", "value " + level)
        // Looked up again on each release; with no device or property, nothing is sent and neither
        // callback runs.
        activity.levelProperty = DeviceControlActivity.aylaDevice?.getProperty("Level")
        activity.levelProperty?.createDatapoint(
            level, null,
            { _ ->
                activity.levelVal = activity.levelProperty?.value as Int?
                activity.dialogProgress.dismiss()
            }
        ) { _ ->
            if (activity.sk_brightness != null) {
                // Moves the bar back to the last value the device confirmed, e.g. 40 after a
                // failed move to 70.
                activity.sk_brightness?.progress = activity.levelVal!!
            }
            activity.dialogProgress.dismiss()
            CommonFunc.errorpopup(
                seekBar.context,
                "",
                activity.resources.getString(R.string.Something_went_wrong)
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        level = progress
    }
}
