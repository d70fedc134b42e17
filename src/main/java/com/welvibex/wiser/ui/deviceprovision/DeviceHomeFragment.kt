/*
 * Presents the device home screen with three buttons, each of which asks the hosting
 * deviceNavigation callback to move on by passing a screen tag. The manual-add button passes this
 * fragment's own tagScreen, and the QR-code and troubleshooting buttons pass the literals
 * "screen13" and "screen15".
 */
package com.welvibex.wiser.ui.deviceprovision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment

class DeviceHomeFragment : BaseFragment() {
    private var rootView: View? = null
    private var btnAddManual: Button? = null
    private var btnScanQRcode: Button? = null
    private var btnTroubleshoot: Button? = null
    private var tagScreen = "screen2"

    var fragment: Fragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_device_home, container, false)

        initViews()

        return rootView
    }

    private fun initViews() {
        // Clears the activity-wide screen tag each time this view is built, so a value left by
        // another screen, such as the "screen1" that AddDeviceFragment writes, does not carry over
        // here.
        DeviceHomeActivity._tagScreen = ""
        btnAddManual = rootView?.findViewById(R.id.btnAddManual)
        btnScanQRcode = rootView?.findViewById(R.id.btnScanQRcode)
        btnTroubleshoot = rootView?.findViewById(R.id.btnTroubleshoot)
        btnAddManual?.setOnClickListener {
            deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
        }

        btnScanQRcode?.setOnClickListener {
            deviceNavigation?.onCallBackDeviceNavigation("screen13")
        }

        btnTroubleshoot?.setOnClickListener {
            deviceNavigation?.onCallBackDeviceNavigation("screen15")
        }

    }
}
