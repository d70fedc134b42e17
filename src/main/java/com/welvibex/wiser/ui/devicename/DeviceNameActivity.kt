/*
 * Lets the user name a device during setup, reading the device type, QR-scan flag and result slot
 * from static fields on DeviceHomeActivity. onCreate binds the views, sets the title and hint, and
 * attaches the save and text-change handlers. Saving writes the typed name into
 * DeviceHomeActivity._deviceName, sends an ON_DEVICE_SELECT broadcast and closes. The text watcher
 * enables the save button and sets tempDialog, which onBack reads to decide whether to confirm
 * before leaving. updateDevicename follows the same store, broadcast and finish path, but only
 * after the platform accepts a product-name update.
 */
package com.welvibex.wiser.ui.devicename

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

import java.security.AccessController

class DeviceNameActivity : AppCompatActivity() {
    var editDeviceName: EditText? = null
    var txtTitle: TextView? = null
    var btnSave: Button? = null
    /**
     * True only while the field holds non-blank text; onBack uses it to decide whether leaving
     * needs a confirmation prompt.
     */
    var tempDialog: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()

        setContentView(R.layout.activity_device_name)

        editDeviceName = findViewById(R.id.editDeviceName)
        txtTitle = findViewById(R.id.txtTitle)
        btnSave = findViewById(R.id.btnSave)

        // The name passed by the launching screen is only shown as a hint, so saving without
        // typing is refused rather than keeping it.
        val deviceName = intent.getStringExtra("device_name")
        // Must run after the findViewById calls above, because it writes into txtTitle.
        deviceSetup()
        btnSave?.setOnClickListener() {
            if (editDeviceName!!.length() > 0) {
                Log.d("TAG", "onCreate: dsn :" + DeviceHomeActivity._registeredDevice?.dsn.toString())

                // The name goes back through the shared static field rather than a result intent,
                // and it is set before the broadcast so anything reacting to ON_DEVICE_SELECT can
                // already read it.
                DeviceHomeActivity._deviceName = editDeviceName?.text.toString()
                var intent = Intent("ON_DEVICE_SELECT")
                intent.putExtra("DATA", "select")
                applicationContext.sendBroadcast(
                    intent
                )

                finish()
            } else {
                // An empty field keeps the activity open and only shows this message.
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.Please_give_your_new_room_a_name),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        editDeviceName?.setHint(deviceName)

        editDeviceName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // The save button is only usable once the name has non-blank text.
                if (editDeviceName?.text.toString().trim().length > 0) {
                    tempDialog = true;
                    btnSave?.isClickable = true;
                    btnSave?.setEnabled(true);
                    btnSave?.alpha = 1.0f
                } else{
                    // Whitespace-only input such as "  " trims to length 0, so the button is
                    // greyed to half alpha and the leave prompt is turned off.
                    btnSave?.isClickable = false;
                    btnSave?.setEnabled(false);
                    btnSave?.alpha = 0.5f
                    tempDialog = false;
                }
                // The border uses the untrimmed length, so "  " turns the border green while the
                // save button stays disabled.
                if (editDeviceName!!.length() > 0) {
                    editDeviceName?.setBackgroundResource(R.drawable.edittext_border_green);
                } else {
                    editDeviceName?.setBackgroundResource(R.drawable.edittext_border_grey);
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

    }

    /**
     * With non-blank text typed, back opens the discard prompt; otherwise the screen closes at
     * once.
     */
    fun onBack(v: View) {
        if(tempDialog){
            showCustomDialog()
        }else{
            finish()
        }

    }


    /**
     * Asks the platform to rename the device's product name; only on success does it store the
     * name, broadcast and close. A null device sends nothing, and errors leave the screen
     * unchanged.
     */
    private fun updateDevicename(device: AylaDevice?, devicename: String) {
        if (device != null) {
            device.updateProductName(
                devicename, object : Response.Listener<AylaAPIRequest.EmptyResponse?> {
                    override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                        DeviceHomeActivity._deviceName = devicename
                        var intent = Intent("ON_DEVICE_SELECT")
                        intent.putExtra("DATA", "select")
                        applicationContext.sendBroadcast(
                            intent
                        )
                        finish()
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(e: AylaError) {
                        if (AccessController.getContext() == null) {
                            return
                        }
                        if (e !is AuthError && e is ServerError) {
                            e.getServerResponseCode()
                        }
                    }
                }
            )
        }
    }

    /**
     * The title is picked by exact, case-sensitive match on the device type name, and any value
     * other than the three listed gets the plugin-outlet title.
     */
    private fun deviceSetup() {
        if (DeviceHomeActivity._devicetypeName.equals("Switches")) {
            txtTitle?.text = resources.getString(R.string.SwitchSetup)
        } else if (DeviceHomeActivity._devicetypeName.equals("Dimmers")) {
            txtTitle?.text = resources.getString(R.string.DimmerSetup)
        } else if (DeviceHomeActivity._devicetypeName.equals("Outlets")) {
            txtTitle?.text = resources.getString(R.string.OutletSetup)
        } else {
            txtTitle?.text = resources.getString(R.string.PluginOutletSetup)
        }

        // This check must stay after the type chain, because the QR-scan flag overrides whatever
        // title that chain chose.
        if (DeviceHomeActivity._isfromScanQRScreen == true) {
            txtTitle?.text = resources.getString(R.string.DeviceSetup)
        }
    }

    /**
     * Shows a "you have not saved" prompt: Yes dismisses it and closes the screen without saving
     * the typed name, while Cancel only dismisses it and leaves the user editing.
     */
    private fun showCustomDialog() {
        //then we will inflate the custom alert dialog xml that we created

        val dialogView: View =
            LayoutInflater.from(this).inflate(R.layout.layout_screen_common_popup, null, false)

        val btnOK = dialogView.findViewById<TextView>(R.id.txtOK)
        val btnCancel = dialogView.findViewById<TextView>(R.id.txtCancel)
        val txtContent = dialogView.findViewById<TextView>(R.id.textView23)
        val headerText = dialogView.findViewById<TextView>(R.id.textView21)
        txtContent.text = resources.getString(R.string.you_have_not_saved_your_changes)
        headerText.text = resources.getString(R.string.Alert_areYouSure)

        //Now we need an AlertDialog.Builder object
        val builder = AlertDialog.Builder(this@DeviceNameActivity)

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView)

        //finally creating the alert dialog and displaying it
        val alertDialog = builder.create()
        alertDialog.show()
        // The Yes label and both click handlers are set on views inside the already inflated
        // dialog, so setting them after show still takes effect.
        btnOK.setText(resources.getString(R.string.Alert_Yes).toString())
        btnOK.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }
        btnCancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }
}
