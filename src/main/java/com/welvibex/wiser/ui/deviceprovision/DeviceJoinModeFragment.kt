/*
 * A fragment for one step of a device-provisioning flow that shows a device-specific setup picture
 * and instructions and then moves the flow on through deviceNavigation. onCreateView inflates the
 * layout and binds the views, then picks an image, padding and a three-line description by
 * matching DeviceHomeActivity._devicetypeName. The Next button advances with tagScreen straight
 * away if DeviceHomeActivity._deviceSSIDName is non-empty. Otherwise it opens a dialog that
 * collects an SSID and password, writes them into those shared DeviceHomeActivity fields and then
 * advances the same way.
 */
package com.welvibex.wiser.ui.deviceprovision

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.util.CommonFunc

class DeviceJoinModeFragment : BaseFragment() {

    private var rootView: View? = null
    private var btnNext: Button?= null
    private var imgsetupbox: ImageView? = null
    private var txtDesc: TextView? = null
    /**
     * The Next path and the dialog's Join path both pass this same tag to the navigation callback,
     * so they end at the same destination.
     */
    private var tagScreen: String = "screen4"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false, because the fragment returns the view and the
        // container attaches it.
        rootView = inflater.inflate(R.layout.layout_screen_device_joinmode, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        btnNext = rootView?.findViewById(R.id.btnNext)
        imgsetupbox = rootView?.findViewById(R.id.imgsetupbox)
        txtDesc = rootView?.findViewById(R.id.txtDesc)

        btnNext?.setOnClickListener(View.OnClickListener {
            // Once a Join has stored a non-empty SSID, later taps skip the dialog and navigate
            // directly.
            if (DeviceHomeActivity._deviceSSIDName != "") {
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
            } else {
                showdeviceDialog(this.requireActivity())
            }
        })
        // The shared tag is rewritten each time onCreateView builds the views.
        DeviceHomeActivity._tagScreen = "screen2"
        updateDeviceIcon()
    }

    private fun updateDeviceIcon(){
        // An exact, case-sensitive match is used, so any other type name falls to the last branch.
        // The plug-in and fallback branches use the _11/_22 strings and change the padding, while
        // Dimmers and Switches share the _1/_2 strings and keep the layout's padding.
        if (DeviceHomeActivity._devicetypeName ==  "Plug-in Outlets") {
            imgsetupbox?.setImageResource(R.drawable.plug_in_outlet_hand)
            // setPadding takes raw pixels in left, top, right, bottom order.
            imgsetupbox?.setPadding(190, 400, 170, 320)
            txtDesc?.text = StringBuilder().append(activity?.resources?.getString(R.string.device_join_mode_11)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_22)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_3)?.toString()).toString()
        } else if (DeviceHomeActivity._devicetypeName ==  "Dimmers") {
            imgsetupbox?.setImageResource(R.drawable.setup_hand_dimmer)
            // The third line, device_join_mode_3, is the same in all four branches.
            txtDesc?.text = StringBuilder().append(activity?.resources?.getString(R.string.device_join_mode_1)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_2)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_3)?.toString()).toString()
        } else if (DeviceHomeActivity._devicetypeName ==  "Switches") {
            imgsetupbox?.setImageResource(R.drawable.setup_hand_switch)
            txtDesc?.text = StringBuilder().append(activity?.resources?.getString(R.string.device_join_mode_1)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_2)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_3)?.toString()).toString()
        } else  {
            imgsetupbox?.setImageResource(R.drawable.outlet_setup)
            imgsetupbox?.setPadding(0, 450, 0, 380)
            txtDesc?.text = StringBuilder().append(activity?.resources?.getString(R.string.device_join_mode_11)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_22)).append("\n").append(activity?.resources?.getString(R.string.device_join_mode_3)?.toString()).toString()
        }
    }

    private fun showdeviceDialog(context:Activity) {
        val li = LayoutInflater.from(context)
        val popupView = li.inflate(R.layout.layout_screen_connectdevice_ssid_popup, null, false)
        val txtJoin = popupView.findViewById<TextView>(R.id.txtJoin)
        val imgPwd = popupView.findViewById<ImageView>(R.id.imgPwd)
        val txtCancel = popupView.findViewById<TextView>(R.id.txtCancel)
        var editdevicessid = popupView.findViewById<EditText>(R.id.editdevicessid)
        var editdevicepwd = popupView.findViewById<EditText>(R.id.editdevicepwd)
        editdevicessid?.setText(DeviceHomeActivity._deviceSSIDName)
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setView(popupView)
        val alertDialog = alertDialogBuilder.create()
        // The dialog has no buttons of its own, so the Join and Cancel text views below dismiss it
        // themselves.
        alertDialog.show()

        // Toggles password visibility while keeping the cursor position
        imgPwd?.setOnClickListener {
            val pos = editdevicepwd?.selectionStart
            if (editdevicepwd?.transformationMethod == PasswordTransformationMethod.getInstance()) {
                imgPwd.setImageResource(R.drawable.eye_open_icon)
                editdevicepwd?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                imgPwd.setImageResource(R.drawable.eye_close_icon)
                editdevicepwd?.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            if (pos != null) {
                editdevicepwd?.setSelection(pos)
            }
        }

        txtJoin.setOnClickListener(View.OnClickListener {
            // Only the SSID must be non-empty, so an empty password is accepted and stored as an
            // empty string.
            if (editdevicessid?.text.toString() != "") {
                alertDialog.dismiss()
                // Both values are written to the shared fields before the navigation callback
                // runs.
                DeviceHomeActivity._deviceSSIDName = editdevicessid?.text.toString()
                DeviceHomeActivity._deviceSSIDPassword = editdevicepwd?.text.toString()
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
            } else {
                // An empty SSID leaves the dialog open and shows an error popup with an empty
                // title argument.
                CommonFunc.errorpopup(context,"",resources?.getString(R.string.ValidSSIDPassword))
            }
        })
        txtCancel.setOnClickListener(View.OnClickListener {
            // Cancel leaves the stored SSID unchanged, so if it is still empty the next tap on
            // Next opens the dialog again.
            alertDialog.dismiss()
        })
    }

}
