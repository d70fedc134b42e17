/*
 * Shows troubleshooting entries parsed from the JSON that TroubleshootViewModel delivers.
 * onCreateView inflates the layout and calls initViews. initViews sets the screen tag on
 * DeviceHomeActivity, creates and initialises its own view model, and observes troubleshootTask.
 * Each delivery refills the three parallel lists from the "users" array and sets a new
 * CustomAdapter. Later, onActivityCreated swaps viewModel for a provider-scoped instance, but the
 * observer was already attached to the first one.
 */
package com.welvibex.wiser.ui.deviceprovision.troubleshoot

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity

import org.json.JSONException
import org.json.JSONObject

class TroubleshootFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * Refilled on every delivery, so a recreated view lists each entry once.
     */
    var helpTitles = ArrayList<String>()
    /**
     * This list is filled at the same index as helpTitles, and so is helpTexts. CustomAdapter
     * depends on that pairing.
     */
    var helpLinks = ArrayList<String>()
    var helpTexts = ArrayList<String>()
    private lateinit var viewModel: TroubleshootViewModel
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.troubleshoot_fragment, container, false)
        initViews()
        return rootView
    }

    private  fun initViews() {
        DeviceHomeActivity._tagScreen = "screen1"
        val recyclerView: RecyclerView? = rootView?.findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(context)
        // The view model is built directly and given init, so troubleshootTask is non-null when it
        // is observed below.
        viewModel = TroubleshootViewModel()
        viewModel.init(requireContext())
        recyclerView?.setLayoutManager(layoutManager)
        // The activity is the lifecycle owner here. Because the LiveData already holds a value,
        // the observer receives it once the activity is at least started.
        viewModel.troubleshootTask?.observe(
            requireActivity(),
            Observer<String> { json ->
                helpTitles.clear()
                helpLinks.clear()
                helpTexts.clear()
                try {
                    Log.d("AylaConnectivityMgr", "initViews: json" + json)
                    // The expected shape is an object with a "users" array whose entries have
                    // "name", "url_link" and a "contact" object holding "info".
                    val jsonObj = JSONObject(json.toString())
                    // Getting JSON Array node
                    val users = jsonObj.getJSONArray("users")
                    for (i in 0 until users.length()) {
                        val entry = users.getJSONObject(i)
                        val name = entry.getString("name")
                        val link = entry.getString("url_link")
                        helpTitles.add(name)
                        helpLinks.add(link)
                        val contact = entry.getJSONObject("contact")
                        val helpText = contact.getString("info")
                        helpTexts.add(helpText)
                    }
                } catch (e: JSONException) {
                    // After an exception, the entries added before the failure are kept and still
                    // shown.
                    e.printStackTrace()
                }
                // A new adapter is created on each delivery, referring to the same list objects
                // that were just refilled.
                val custom =
                    CustomAdapter(requireContext(), helpTitles, helpLinks, helpTexts)
                if (recyclerView != null) {
                    recyclerView.setAdapter(custom)
                }
            })
    }

    /**
     * This instance is never given init, so its troubleshootTask stays null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(TroubleshootViewModel::class.java)

    }
}
