/*
 * Shows four selectable device-type cards and passes the user's pick on to the hosting navigation
 * once Done is pressed. initViews ties every listener to one captured chosenDeviceType variable. A
 * card click records its type string, paints its own inner ConstraintLayout lifegreen and the
 * other three white, and makes the Done button fully opaque and enabled. Done then copies that
 * string into DeviceHomeActivity._devicetypeName before invoking the deviceNavigation callback, so
 * the static field is already set when that callback runs.
 */
package com.welvibex.wiser.ui.deviceprovision

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment

class AddDeviceFragment : BaseFragment() {
    private var rootView: View? = null
    private var switchCard: CardView? = null
    private var dimmerCard: CardView? = null
    private var outletCard: CardView? = null
    private var plugInOutletCard: CardView? = null
    private var cl_pio: ConstraintLayout? = null
    private var cl_ol: ConstraintLayout? = null
    private var cl_din: ConstraintLayout? = null
    private var cl_swt: ConstraintLayout? = null
    private var btn_done: Button? = null
    private var tagScreen = "screen3"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_add_device, container, false)

        initViews()

        return rootView
    }

    private fun initViews() {
        // Local to initViews but captured by all five click lambdas, so they share one value. It
        // starts empty each time the view is created, so a recreated view needs a fresh pick.
        var chosenDeviceType = ""
        switchCard = rootView?.findViewById(R.id.card_view1)
        dimmerCard = rootView?.findViewById(R.id.card_view2)
        outletCard = rootView?.findViewById(R.id.card_view3)
        plugInOutletCard = rootView?.findViewById(R.id.card_view4)
        btn_done = rootView?.findViewById(R.id.btn_done)

        cl_pio = rootView?.findViewById(R.id.cl_pio)
        cl_ol = rootView?.findViewById(R.id.cl_ol)
        cl_din = rootView?.findViewById(R.id.cl_din)
        cl_swt = rootView?.findViewById(R.id.cl_swt)

        btn_done?.setOnClickListener {
            // An empty string means no card has been clicked yet, so Done does nothing until a
            // selection exists, whatever the button's starting enabled state in the layout.
            if (chosenDeviceType != "") {
                DeviceHomeActivity._devicetypeName = chosenDeviceType
                // Passes this fragment's tag, "screen3", and not the chosen device type; the type
                // travels through _devicetypeName just above.
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
            }
        }

        switchCard?.setOnClickListener {
            chosenDeviceType = "Switches"
            // Each card handler sets all four highlights explicitly, so exactly one panel is green
            // after any click. For example, switching from Dimmers to Outlets turns cl_din white
            // and cl_ol lifegreen.
            cl_ol?.setBackgroundColor(Color.WHITE)
            cl_pio?.setBackgroundColor(Color.WHITE)
            cl_din?.setBackgroundColor(Color.WHITE)
            cl_swt?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.lifegreen))
            btn_done?.alpha = 1f
            btn_done?.isClickable = true
            btn_done?.isEnabled = true
        }

        dimmerCard?.setOnClickListener {
            chosenDeviceType = "Dimmers"
            cl_ol?.setBackgroundColor(Color.WHITE)
            cl_pio?.setBackgroundColor(Color.WHITE)
            cl_din?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.lifegreen))
            cl_swt?.setBackgroundColor(Color.WHITE)

            btn_done?.alpha = 1f
            btn_done?.isClickable = true
            btn_done?.isEnabled = true
        }

        outletCard?.setOnClickListener {
            chosenDeviceType = "Outlets"
            cl_ol?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.lifegreen))
            cl_pio?.setBackgroundColor(Color.WHITE)
            cl_din?.setBackgroundColor(Color.WHITE)
            cl_swt?.setBackgroundColor(Color.WHITE)

            btn_done?.alpha = 1f
            btn_done?.isClickable = true
            btn_done?.isEnabled = true

        }

        plugInOutletCard?.setOnClickListener {
            chosenDeviceType = "Plug-in Outlets"
            cl_ol?.setBackgroundColor(Color.WHITE)
            cl_pio?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.lifegreen))
            cl_din?.setBackgroundColor(Color.WHITE)
            cl_swt?.setBackgroundColor(Color.WHITE)

            btn_done?.alpha = 1f
            btn_done?.isClickable = true
            btn_done?.isEnabled = true
        }
        // Runs once while the views are being set up, not on a click, and overwrites whatever
        // value DeviceHomeActivity._tagScreen held before this screen appeared.
        DeviceHomeActivity._tagScreen = "screen1"
    }
}
