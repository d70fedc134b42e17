/*
 * Shows or hides the ramp control on the device details screen each time a ramp data map is
 * observed. An isProperty entry that is present and not the text "null" makes the control visible,
 * enabled and opaque, and wires its image to open RampUpDown. Otherwise the control is dimmed,
 * disabled and removed from the layout.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.devicemanagement.ramp.RampUpDown
import java.util.HashMap

class RampObserver(private val activity: DeviceDetailsActivity) :
    Observer<HashMap<String, String>> {
    override fun onChanged(rampData: HashMap<String, String>?) {
        Log.d(
            DeviceDetailsActivity::class.java.simpleName,
            "fetchRamp fetchAylaRampDatum RampUp : " + rampData!!["RampUp"]
        )
        Log.d(
            DeviceDetailsActivity::class.java.simpleName,
            "fetchRamp fetchAylaRampDatum isProperty : " + rampData["isProperty"]
        )
        // A missing key and the literal text "null" both count as no ramp support, so either one
        // leads to the hidden branch.
        if (rampData["isProperty"] != null && rampData["isProperty"] != "null") {
            activity.conRamp?.visibility = View.VISIBLE
            activity.conRamp?.setAlpha(1.0f)
            activity.conRamp?.isClickable = true
            activity.conRamp?.isEnabled = true
            // Found again and given a new click listener on every matching update;
            // setOnClickListener replaces the old one, so repeated updates leave a single
            // listener.
            activity.imgRamp = activity.findViewById(R.id.imgRamp)
            // Opens RampUpDown with the current ramp values
            activity.imgRamp?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View) {
                    Log.d(
                        DeviceDetailsActivity::class.java.simpleName,
                        "onCreate: ll_ramp : Click"
                    )
                    val intent: Intent = Intent(activity, RampUpDown::class.java)
                    // The times the device holds at the tap, so a reopened screen shows the last save.
                    intent.putExtra("rampUp", DeviceControlActivity.aylaDevice?.getProperty("RampUp")?.value.toString())
                    // Both values are read at click time, not when the map arrives; a missing
                    // property sends the text "null".
                    intent.putExtra("rampDown", DeviceControlActivity.aylaDevice?.getProperty("RampDown")?.value.toString())
                    activity.startActivity(intent)
                }
            })
        } else {
            activity.conRamp?.setAlpha(0.5f)
            activity.conRamp?.isClickable = false
            activity.conRamp?.isEnabled = false
            activity.conRamp?.visibility = View.GONE
        }
    }

}
