/*
 * Lists the non-gateway devices from the Ayla session's device manager, one row each. onCreate
 * configures the window and RecyclerView, then calls fetchDeviceList, which fills awayModeData and
 * gives that same list to a new AwayModeAdapter.
 */
package com.welvibex.wiser.ui.awaymode

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.welvibex.wiser.R

class AwayModeActivity : AppCompatActivity() {
    private var adapter: AwayModeAdapter? = null
    private var roomRecyclerView: RecyclerView? = null
    /**
     * Only appended to, by fetchDeviceList, which onCreate calls once; the adapter reads this same
     * list.
     */
    var awayModeData: MutableList<AwayModeData> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_awaymode)

        roomRecyclerView = findViewById(R.id.roomRecyclerView)
        val linearLayoutManager = LinearLayoutManager(this)
        roomRecyclerView?.layoutManager = linearLayoutManager
        roomRecyclerView?.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        roomRecyclerView?.addItemDecoration(dividerItemDecoration)

        fetchDeviceList()
    }

    private fun fetchDeviceList() {

        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        val deviceManager = sessionManager.deviceManager
        // If the manager or its device list is null, nothing is added, yet the adapter is still
        // attached below, giving an empty list.
        if (deviceManager != null) {
            val devices: List<AylaDevice>? = deviceManager.devices
            Log.e("deviceManager ", "size is ${devices?.size}")

            if (devices != null) {
                // Only non-gateway devices are listed
                val filterList: List<AylaDevice> = devices.filterNot { it.isGateway }
                // For example, three devices of which one is a gateway give two rows.
                filterList.forEach { deviceDetail ->
                    Log.e("fetchDeviceList ", "dsn ${deviceDetail.dsn}")
                    awayModeData.add(AwayModeData(aylaDevice = deviceDetail))
                }
            }
        }
        adapter = AwayModeAdapter(context = this, awayModeData)
        roomRecyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    fun onBack(view: View) {
        finish()
    }
}
