/*
 * Shows the signed-in user's non-gateway devices from the Ayla session "WiserSession" in a
 * sectioned RecyclerView, grouped by model code into switch, dimmer, outlet and plug-in outlet
 * sections, with each device tagged by its room. onCreate shows a progress dialog and finds the
 * views. onResume then calls fetchDeviceList, which passes the devices to fetchAllrooms.
 * fetchAllrooms gets the room metadata from the cache or the cloud and hands it to fetchRoom,
 * which builds the sections, sets a new adapter and dismisses the dialog. The three fetch methods
 * always run in that order, and each one calls the next.
 */
package com.welvibex.wiser.ui.devicemanagement.devicelist

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc
import java.security.AccessController

private const val TAG = "DeviceListActivity"

class DeviceListActivity : AppCompatActivity() {
    private var recyclerview_device_list: RecyclerView? =
        null

    private var txtemptydevice: TextView? =
        null


    private var img_add_device: ImageView? =
        null

    /**
     * Replaced by a new adapter on every fetchRoom call, so each resume rebuilds the whole list.
     */
    var adapterRecycler: AdapterSectionRecycler? = null

    /**
     * Shown once in onCreate; dismissed at the end of fetchRoom or when the device manager is
     * null.
     */
    var dialog: ProgressDialogAyla =
        ProgressDialogAyla()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_device_list)
        // The dialog is up before any fetch starts, because fetching begins in onResume, which
        // runs after onCreate.
        dialog.show(this)
        initUI()
    }

    private fun initUI(){

        recyclerview_device_list = findViewById(R.id.recyclerview_device_list)
        img_add_device = findViewById(R.id.img_add_device)
        txtemptydevice = findViewById(R.id.txtemptydevice)
        val layoutManager = LinearLayoutManager(this)
        recyclerview_device_list?.setLayoutManager(layoutManager)
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring.
        recyclerview_device_list?.setHasFixedSize(true)
        img_add_device?.setOnClickListener {
            val intent = Intent(
                this@DeviceListActivity,
                DeviceHomeActivity::class.java
            )
            // Tells DeviceHomeActivity, through the "from" extra, which screen opened it.
            intent.putExtra("from", "DeviceListActivity")
            startActivity(intent)
        }
    }

    /**
     * Copies every device that is not a gateway into a new list and passes it on. For example, 3
     * devices with 1 gateway give a list of 2. If the manager returns a null list, null is passed
     * on. Any exception is caught and ignored.
     */
    private fun fetchDeviceList() {
        try {
            var deviceArray: ArrayList<AylaDevice>? =
                null
            val devSessMgr = AylaNetworks.sharedInstance()
                .getSessionManager("WiserSession")
            val devMgr = devSessMgr.deviceManager
            if (null != devMgr) {
                val deviceList =
                    devMgr.devices
                // Checks the full list, gateways included, so a list that holds only gateways
                // keeps this text hidden and just yields no sections.
                if (deviceList != null && deviceList.size == 0) {
                    txtemptydevice?.visibility = View.VISIBLE

                }
                if (deviceList != null) {
                    deviceArray = ArrayList()
                    for (i in deviceList.indices) {
                        if ((
                                    !deviceList.get(i).isGateway
                                    )
                        ) {
                            deviceArray.add(deviceList.get(i))
                        }
                    }

                }
                fetchAllrooms(deviceArray)

            } else {
                // In this case the dialog closes and no adapter is set.
                Log.e("deviceList ", "deviceManager null ")
                dialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Chooses where the room datums come from: the local cache when CommonFunc reports no
     * internet, and otherwise the cloud through fetchAylaDatums.
     */
    private fun fetchAllrooms(deviceList: List<AylaDevice>?) {
        if (!CommonFunc.internetIsConnected(this)) {
            val gson = Gson()

            // The cache holds JSON stored under CommonFunc.ROOM_USER_METADATA, which Gson parses
            // into an AylaDatum array.
            val aylaCache =
                AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
            val aylaDatumJson =
                aylaCache.getData(CommonFunc.ROOM_USER_METADATA)
            // If the cache holds nothing for this key, Gson returns null here and every device
            // is listed under "Others".
            val roomDatums =
                gson.fromJson<Array<AylaDatum>>(
                    aylaDatumJson,
                    Array<AylaDatum>::class.java
                )
            fetchRoom(roomDatums ?: arrayOf(), deviceList)
        } else {

            AylaNetworks.sharedInstance().getSessionManager("WiserSession").fetchAylaDatums(object :
                Response.Listener<Array<AylaDatum>?> {
                override fun onResponse(datums: Array<AylaDatum>?) {

                    // The datums go to fetchRoom exactly as the server returned them, with no null
                    // substitution.
                    fetchRoom(datums, deviceList)

                }
            }, object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    // Every failure but an auth error, a DNS lookup failure among them, falls back
                    // to the cache. An auth error ends the session.
                    if (error !is AuthError) {
                        // Offline: fall back to the cached room metadata
                        val gson = Gson()

                        val aylaCache =
                            AylaCache(AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
                        val aylaDatumJson =
                            aylaCache.getData(CommonFunc.ROOM_USER_METADATA)
                        val roomDatums =
                            gson.fromJson<Array<AylaDatum>>(
                                aylaDatumJson,
                                Array<AylaDatum>::class.java
                            )
                        fetchRoom(roomDatums ?: arrayOf(), deviceList)
                    }

                    if (AccessController.getContext() == null) return
                    // For an auth error no list is built: the user is logged out with the
                    // authorization-failure message instead.
                    if (error is AuthError) {
                        CommonFunc.logout(this@DeviceListActivity, getString(R.string.authorization_fail))
                    } else if (error is ServerError) {
                        val errorCode = error.serverResponseCode



                    }
                }
            })
        }
    }

    /**
     * Makes four passes over deviceList, one per section, matching devices by a substring of
     * oemModel. Each datum's key is a room name and its value is a comma-separated list of DSNs. A
     * device takes the key of the last datum whose list contains its DSN exactly, and "Others" if
     * none does. Example: datums {Kitchen: "A1,B2"} and {Hall: "C3"} give Kitchen for DSN B2 and
     * Others for D4. Split does no trimming, so the value "A1, B2" would not match B2.
     */
    private fun fetchRoom(
        response: Array<AylaDatum>?,
        deviceList: List<AylaDevice>?
    ) {
        // Sections appear in the order they are added: switches, dimmers, outlets, then plug-in
        // outlets.
        val adapterArray = object :
            ArrayList<SectionHeader>() {

        }
        // Set inside a pass only when a device matches, so it always holds the right title when a
        // non-empty section is added.
        var title = ""
        var deviceArray: ArrayList<Child> =
            ArrayList()
        var roomName = "Others"

        for (device in deviceList!!) {
            if (device.oemModel!!.contains("SQR141U1XXW")) {
                for (i in response!!.indices) {
                    if (response[i].value != null) {
                        val dsns =
                            response[i].value.split(",").toTypedArray()
                        for (str in dsns) {

                            if (device.dsn?.toString()?.equals(str)!!) {
                                roomName = response[i].key
                            }
                        }
                    }

                }


                title = resources.getString(R.string.Switches)
                deviceArray.add(
                    Child(
                        device.deviceName!!,
                        roomName,
                        device
                    )
                )
                // Reset after each switch so the next switch with no room match does not keep this
                // one's room.
                roomName = "Others"
            }
            Log.d("DeviceListActivity", "fetchRoom: Switch size :" + deviceArray.size);
        }
        try {
            if (deviceArray.size != 0) {
                // Every section gets index 6, so SectionHeader ordering does not tell them apart.
                adapterArray.add(
                    SectionHeader(
                        deviceArray,
                        title,
                        6
                    )
                )
            }
        } catch (e: Exception) {
        }
        // A new list is made instead of calling clear(), because the SectionHeader just added
        // still holds the old list, and clearing it would empty that section.
        deviceArray = ArrayList()
        for (device in deviceList!!) {
            if (device.oemModel!!.contains("SQR226U1XXW")) {
                // The dimmer pass resets the room name before the lookup rather than after the
                // add.
                roomName = "Others"
                for (i in response!!.indices) {
                    Log.e("", "" + response[i].key)
                    if (response[i].value != null) {
                        val dsns =
                            response[i].value.split(",").toTypedArray()
                        for (str in dsns) {
                            if (device.dsn?.toString()?.equals(str)!!) {
                                roomName = response[i].key
                            }
                        }
                    }

                }
                title = resources.getString(R.string.Dimmers)
                deviceArray.add(
                    Child(
                        device.deviceName!!,
                        roomName,
                        device
                    )
                )
            }
            Log.d("DeviceListActivity", "fetchRoom: Dimmer size :" + deviceArray.size);
        }
        try {
            if (deviceArray.size != 0) {
                adapterArray.add(
                    SectionHeader(
                        deviceArray,
                        title,
                        6
                    )
                )
            }
        } catch (e: Exception) {
        }
        deviceArray = ArrayList()
        for (device in deviceList!!) {
            // The outlet section catches every model that contains none of the other three codes,
            // so every device lands in at least one section.
            if (!device.oemModel!!.contains("SQR621U1XXW") && !device.oemModel!!
                    .contains("SQR226U1XXW")
                && !device.oemModel!!.contains("SQR141U1XXW")
            ) {
                roomName = "Others"
                for (i in response!!.indices) {
                    Log.e("", "" + response[i].key)
                    if (response[i].value != null) {
                        val dsns =
                            response[i].value.split(",").toTypedArray()
                        for (str in dsns) {
                            if (device.dsn?.toString()?.equals(str)!!) {
                                roomName = response[i].key
                            }
                        }
                    }

                }
                title = resources.getString(R.string.Outlets)
                deviceArray.add(
                    Child(
                        device.deviceName!!,
                        roomName,
                        device
                    )
                )
            }
            Log.d("DeviceListActivity", "fetchRoom: Outlet size :" + deviceArray.size);
        }
        try {
            if (deviceArray.size != 0) {
                adapterArray.add(
                    SectionHeader(
                        deviceArray,
                        title,
                        6
                    )
                )
            }
        } catch (e: Exception) {
        }

        deviceArray = ArrayList()
        // Reset before the loop because the outlet pass may have left a room name in roomName.
        roomName = "Others"
        for (device in deviceList!!) {
            if (device.oemModel!!.contains("SQR621U1XXW")) {

                for (i in response!!.indices) {
                    if (response[i].value != null) {
                        val dsns =
                            response[i].value.split(",").toTypedArray()
                        for (str in dsns) {

                            if (device.dsn?.toString()?.equals(str)!!) {
                                roomName = response[i].key
                            }
                        }
                    }

                }
                title = resources.getString(R.string.PluginOutlets)
                deviceArray.add(
                    Child(
                        device.deviceName!!,
                        roomName,
                        device
                    )
                )
                roomName = "Others"

            }
            Log.d("DeviceListActivity", "fetchRoom: plug size :" + deviceArray.size);
        }
        try {
            if (deviceArray.size != 0) {
                adapterArray.add(
                    SectionHeader(
                        deviceArray,
                        title,
                        6
                    )
                )
            }
        } catch (e: Exception) {
        }
        // The list built here replaces whatever the previous load showed.
        adapterRecycler = AdapterSectionRecycler(
            this@DeviceListActivity, adapterArray
        )
        recyclerview_device_list?.setAdapter(adapterRecycler)
        dialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Clears the shared room name on DeviceControlActivity before each reload of the list.
        DeviceControlActivity.roomName = ""
        fetchDeviceList()
    }

    /**
     * The single View parameter gives this the signature that a layout android:onClick attribute
     * requires.
     */
    fun onBack(v: View) {
        finish()
    }
}
