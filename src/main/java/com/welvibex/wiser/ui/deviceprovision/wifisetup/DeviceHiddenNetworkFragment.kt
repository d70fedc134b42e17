/*
 * Inflates the hidden-network screen and, when its confirm button is tapped, reports this screen's
 * tag to the host through deviceNavigation so the flow can move on. onCreateView must set rootView
 * before initViews runs, because initViews looks its button up inside it.
 */
package com.welvibex.wiser.ui.deviceprovision.wifisetup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment

class DeviceHiddenNetworkFragment : BaseFragment() {

    private var rootView: View? = null

    /**
     * This tag is what the navigation callback receives to identify this screen.
     */
    private var tagScreen: String = "screen6";

    private var btnConfirm: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_device_nethidden, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        btnConfirm = rootView?.findViewById(R.id.btnConfirm)
        btnConfirm?.setOnClickListener {
            if (deviceNavigation != null) {
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
            }
        }

    }

}
