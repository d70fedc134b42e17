package com.welvibex.wiser.ui.devicemanagement.ramp

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.util.CommonFunc

/**
 * Logging tag for this file.
 */
private const val TAG = "RampUpDown"

/**
 * Shows and edits the ramp-up and ramp-down times, in seconds, of the dimmer held in
 * DeviceControlActivity.aylaDevice. RampObserver starts it with the current values as the
 * "rampUp" and "rampDown" extras.
 */
class RampUpDown : AppCompatActivity() {
    private var editRampUp: EditText? = null
    private var editRampDown: EditText? = null
    private var btnSaveRamp: Button? = null
    internal lateinit var saveRampViewModel: SaveRampViewModel

    /**
     * The values the device holds, so that only a changed time is sent.
     */
    private var rampUp: String = ""
    private var rampDown: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_ramp)

        editRampUp = findViewById(R.id.editRampUp)
        editRampDown = findViewById(R.id.editRampDown)
        btnSaveRamp = findViewById(R.id.btnSaveRamp)

        // A property without a value arrives as the text "null".
        rampUp = intent.getStringExtra("rampUp")?.takeIf { it != "null" } ?: ""
        rampDown = intent.getStringExtra("rampDown")?.takeIf { it != "null" } ?: ""
        editRampUp?.setText(rampUp)
        editRampDown?.setText(rampDown)

        btnSaveRamp?.setOnClickListener {
            if (!CommonFunc.internetIsConnected(this)) {
                CommonFunc.errorpopup(this, "", resources.getString(R.string.Internet_issue_msg))
            } else {
                val changes = ArrayList<Pair<String, String>>()
                val up = editRampUp?.text.toString().trim()
                val down = editRampDown?.text.toString().trim()
                if (up.isNotEmpty() && up != rampUp) changes.add(Pair("up", up))
                if (down.isNotEmpty() && down != rampDown) changes.add(Pair("down", down))
                saveRamp(changes)
            }
        }
    }

    /**
     * Sends the changed times one after the other: SaveRampModel answers through the LiveData of
     * its latest call, so the next one starts only after the previous answer. When all are saved
     * the screen closes; a timeout or lost connection stops the chain with a message.
     */
    private fun saveRamp(changes: ArrayList<Pair<String, String>>) {
        if (changes.isEmpty()) {
            finish()
            return
        }
        val (state, totalSecond) = changes.removeAt(0)
        saveRampViewModel = ViewModelProviders.of(this).get(SaveRampViewModel::class.java)
        saveRampViewModel.init(this, DeviceControlActivity.aylaDevice, state, totalSecond)
        saveRampViewModel.getAylaDatumTask()?.observe(this, Observer<String> {
            if (it == "timeoutorinternetnotavail") {
                Toast.makeText(
                    this,
                    resources.getString(R.string.Internet_or_operation),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                if (state == "up") rampUp = totalSecond else rampDown = totalSecond
                saveRamp(changes)
            }
        })
    }

    fun onBack(v: View) {
        finish()
    }
}
