/*
 * Shows a fixed energy information screen from a layout, whose learn-more button asks the system
 * to open the url field with whatever app handles a view intent for it.
 */
package com.welvibex.wiser.ui.energyconsumption

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.welvibex.wiser.R

class EnergyConsumptionFragment : Fragment() {
    private var rootView: View? = null
    val url = "https://www.vendor.example/us/en/home/smart-home/"
    private var btnLearnMore: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_wiser_energy, container, false)
        initUI()
        return rootView
    }

    private fun initUI() {
        btnLearnMore = rootView?.findViewById(R.id.btnLearnMore);
        // The listener is attached only if the inflated layout contains btnLearnMore; otherwise
        // the safe calls leave the button null and nothing happens.
        btnLearnMore?.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse(url))
            startActivity(i)
        }
    }
}
