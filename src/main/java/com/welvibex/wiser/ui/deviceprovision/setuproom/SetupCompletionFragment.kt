/*
 * Final setup screen. It shows the device name and its room in bold, read from static fields on
 * DeviceHomeActivity, and offers two buttons. Each button passes a screen tag to deviceNavigation.
 */
package com.welvibex.wiser.ui.deviceprovision.setuproom

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

class SetupCompletionFragment : BaseFragment() {
    private var tagScreen = "screen12"
    private var rootView: View? = null
    private var txtDeviceroomname: TextView? = null
    private var btnGoToHome: Button? = null
    private var btnAddmore: Button? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView= inflater.inflate(R.layout.layout_screen_device_success, container, false)
        initViews()
        return rootView
    }

    @SuppressLint("InflateParams")
    private fun initViews() {
        txtDeviceroomname = rootView?.findViewById(R.id.txtDeviceroomname)
        btnGoToHome = rootView?.findViewById(R.id.btnGoToHome)
        btnAddmore = rootView?.findViewById(R.id.btnAddmore)

        btnGoToHome?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Go to home sends this screen's own tag.
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
            }
        })

        btnAddmore?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Add more sends "screen1" instead.
                deviceNavigation?.onCallBackDeviceNavigation("screen1")
             }
        })

        //set the device name and room with the dynamic text
        val multipleRoomDevice = "<b>"+DeviceHomeActivity._deviceName +"</b> "+resources.getString(R.string.txt_device_completion)+" <b>"+ DeviceHomeActivity._deviceRoomName?.replace("_", " ")+"</b>.";
        // The room key is shown with underscores as spaces, so "Living_Room" reads "Living Room".
        // Newlines become <br> because Html.fromHtml treats a plain newline as whitespace.
        val rm = multipleRoomDevice.replace("\n", "<br>")
        txtDeviceroomname?.text = Html.fromHtml(rm)
    }
}
