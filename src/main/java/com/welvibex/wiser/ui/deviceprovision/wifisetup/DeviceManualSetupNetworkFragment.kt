/*
 * Collects a network name, a security value and a password by hand, then hands the network name
 * and the password to the attached host through its Wifiinfo callback. A single text watcher is
 * shared by all three fields and turns the next button on only while every field has text.
 * onAttach must succeed first, since it binds the host as wifiInfo, and onCreateView then builds
 * the views and attaches the listeners.
 */
package com.welvibex.wiser.ui.deviceprovision.wifisetup

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.interfaces.Wifiinfo

class DeviceManualSetupNetworkFragment : BaseFragment() {

    private var rootView: View? = null
    private var etNetworkName: EditText? = null
    private var etWebSecurity: EditText? = null
    private var etPassword: EditText? = null
    private var btNext: Button? = null
    var wifiInfo: Wifiinfo? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement Wifiinfo; any other host makes attaching throw, naming the
        // context in the message.
        if (context is Wifiinfo)
            wifiInfo = context
        else
            throw RuntimeException(context.toString())

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_device_manual_setup_network, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {

        etNetworkName = rootView?.findViewById(R.id.et_NetworkName)
        etWebSecurity = rootView?.findViewById(R.id.et_webSecurity)
        etPassword = rootView?.findViewById(R.id.et_Password)
        btNext = rootView?.findViewById(R.id.bt_next)

        etNetworkName?.addTextChangedListener(textWatcher)
        etWebSecurity?.addTextChangedListener(textWatcher)
        etPassword?.addTextChangedListener(textWatcher)

        btNext?.setOnClickListener {
            // Only the network name is trimmed; the password is passed exactly as typed, so
            // leading and trailing spaces stay part of it.
            onManualConnectToWifi(
                etNetworkName?.text?.trim().toString(),
                etWebSecurity?.text.toString(),
                etPassword?.text.toString()
            )
        }

    }

    private fun onManualConnectToWifi(
        deviceSSID: String,
        webSecurity: String,
        password: String
    ) {

        if (wifiInfo != null)
            // The third argument is always an empty string on this path.
            this.wifiInfo!!.onCallBackWifiinfo(deviceSSID, password, "")

    }


    /**
     * Property initializers run when the fragment is constructed, so this watcher exists before
     * onCreateView calls initViews, even though it is declared further down.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {

        }

        override fun onTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {
            // Re-evaluated on every keystroke in any of the three fields; for example, name
            // "Home", security empty and password "abc" give false, so the button is disabled and
            // dimmed to half opacity.
            if (show()) {
                btNext?.isClickable = true
                btNext?.isEnabled = true
                btNext?.alpha = 1f
            } else {
                btNext?.isClickable = false
                btNext?.isEnabled = false
                btNext?.alpha = 0.5f
            }
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    private fun show(): Boolean {
        // The non-null assertions hold because this only runs from the watcher, which is attached
        // after initViews has looked up all three fields; a missing view ID would throw here.
        if (etNetworkName!!.length() > 0 && etWebSecurity!!.length() > 0 && etPassword!!.length() > 0) {
            return true
        }
        return false
    }
}
