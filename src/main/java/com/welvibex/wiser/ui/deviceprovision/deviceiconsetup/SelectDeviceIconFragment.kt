package com.welvibex.wiser.ui.deviceprovision.deviceiconsetup

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

/**
 * Set-up step "screen9": the user picks an icon for the new device. The adapter keeps the choice
 * in DeviceHomeActivity._deviceIconName; Next saves it as the device's "DeviceIcon" datum and
 * moves on to the room step.
 */
class SelectDeviceIconFragment : BaseFragment() {
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var editSearch: EditText? = null
    private var btnNext: Button? = null
    private var adapter: RecyclerViewAdapter? = null
    internal lateinit var deviceIconViewModel: DeviceIconViewModel
    /**
     * This is the step handed to deviceNavigation after a successful save.
     */
    private var tagScreen = "screen10"
    var dialog = ProgressDialogAyla()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_device_select_icon, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        // The shared step is set again each time the view is created.
        DeviceHomeActivity._tagScreen = "screen8"
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        editSearch = rootView?.findViewById(R.id.editSearch)
        btnNext = rootView?.findViewById(R.id.btnNext)

        val icons = deviceIcons()
        // The current choice, if it is one of the listed icons, starts highlighted.
        val ic_pos = icons.indexOfFirst { it.text == DeviceHomeActivity._deviceIconName }
        adapter = iconGrid(requireContext(), recyclerView, editSearch, icons, ic_pos)

        btnNext?.setOnClickListener {
            dialog.show(requireContext())
            // The ViewModel is scoped to this fragment, so every tap gets the same instance and
            // re-runs init with the current choice.
            deviceIconViewModel = ViewModelProviders.of(this).get(DeviceIconViewModel::class.java)
            // If no icon has been chosen, "" is sent.
            deviceIconViewModel.init(DeviceHomeActivity._deviceIconName ?: "", this)
            deviceIconViewModel.getDeviceIconTask()?.observe(this, Observer<String> {
                // The dialog closes before either branch, so it also goes away on failure.
                dialog.dismiss()
                if (it == "Success") {
                    deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
                } else {
                    CommonFunc.errorpopup(activity, "", it)
                }
            })
        }
    }

    companion object {
        /**
         * The icons a device can be given. DataModel.text is the name saved in the "DeviceIcon"
         * datum, which CommonFunc.updateDeviceIcon turns back into the picture and
         * CommonFunc.iconNameLocalize into the label; SelectDeviceIconActivity shows the same list.
         */
        fun deviceIcons(): ArrayList<DataModel> {
            // Both icon screens get a fresh list in this order. Grid positions and the highlight
            // index from indexOfFirst refer to it.
            return arrayListOf(
                DataModel("Switch", R.drawable.device_switch_small, "#000000"),
                DataModel("Dimmer", R.drawable.device_dimmer_small, "#000000"),
                DataModel("Outlet", R.drawable.device_outlet_small, "#000000"),
                DataModel("Plug-in Outlet", R.drawable.plug_in_outlet_new_small, "#000000")
            )
        }

        /** The icon grid of both icon screens: three columns, filtered by the search box. */
        fun iconGrid(
            context: Context, recyclerView: RecyclerView?, editSearch: EditText?,
            icons: ArrayList<DataModel>, ic_pos: Int
        ): RecyclerViewAdapter {
            // An ic_pos of -1 means the current choice is not in the list.
            val adapter = RecyclerViewAdapter(context, icons, ic_pos)
            // The adapter counts iconFilterList, which starts empty, so the full list is handed to
            // it here.
            adapter.iconFilterList = icons
            // Three columns: four icons fill one row and a second row with one icon.
            recyclerView?.layoutManager = GridLayoutManager(context, 3)
            recyclerView?.adapter = adapter
            editSearch?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The whole box text is passed on each change, not only the edited part.
                    adapter.filter.filter(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            return adapter
        }
    }
}
