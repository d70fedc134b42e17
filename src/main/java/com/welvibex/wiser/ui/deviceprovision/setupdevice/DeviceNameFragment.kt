/*
 * Runs the device-naming step of provisioning for the device held in
 * DeviceHomeActivity._registeredDevice. The user either types a new name and presses Next, or,
 * when a saved configuration matches the device's MAC, reuses the stored name, room and icon. The
 * name, room and icon pickers are separate activities; broadcast receivers registered in initViews
 * copy the chosen values into the labels and are unregistered in onDestroyView. Next only renames
 * the device and then advances. The saved-config button renames the device, files its dsn under
 * the room, adds the room to RoomOrder and writes a DeviceIcon datum, then advances to "screen11".
 * One shared progress dialog is shown at the start of each path and dismissed from the
 * asynchronous callbacks.
 */
package com.welvibex.wiser.ui.deviceprovision.setupdevice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceconfig.deviceConfigModel
import com.welvibex.wiser.ui.devicemanagement.devicedetails.UpdateRoomName
import com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon.SelectDeviceIconActivity
import com.welvibex.wiser.ui.devicename.DeviceNameActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._registeredDevice
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._deviceIconName
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._deviceName
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.roommanagement.create.CreateRoomViewModel
import com.welvibex.wiser.util.CommonFunc

import java.security.AccessController
import java.util.ArrayList

import org.json.JSONArray

/**
 * Steps are advanced through deviceNavigation with a screen tag. Because every call uses a safe
 * call, a null navigator means the step does not move on and no error is raised.
 */
class DeviceNameFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var tvDeviceName: TextView? = null
    private var tvRoomName: TextView? = null
    private var tvIconName: TextView? = null
    private var btnOldConfig: Button? = null
    private var btnNext: Button? = null
    private var rootView: View? = null
    private var editNetname: EditText? = null
    private var constraintLayout: ConstraintLayout? = null
    private var imgDeviceIcon: ImageView? = null
    private var img_icon: ImageView? = null
    private var imgDeviceName: ImageView? = null
    private var imgEditRoom: ImageView? = null
    private var createRoomViewModel: CreateRoomViewModel? = null
    /**
     * Resolved once when the fragment is constructed. The room helpers further down look up the
     * same "WiserSession" manager again into their own locals, and fetchRooms is the only method
     * that uses this field.
     */
    private val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
    private var clRoomSelect: ConstraintLayout? =null
    private var clRoomCustom: ConstraintLayout? = null
    /**
     * This tag is sent to the navigator after a plain rename through Next. The saved-config path
     * sends "screen11" instead.
     */
    private var tagScreen = "screen9"
    /**
     * A single dialog instance is shared by every request path, so a dismiss from any callback
     * hides the dialog for whichever path showed it.
     */
    var dialog = ProgressDialogAyla()
    /**
     * Holds the receivers registered by the current view so that onDestroyView can unregister
     * exactly those.
     */
    private val receivers = ArrayList<BroadcastReceiver>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views are looked up and wired before the root is returned, so every listener and
        // receiver exists as soon as the view is attached.
        rootView = inflater.inflate(R.layout.layout_screen_device_name, container, false)
        initViews()
        return rootView
    }

    /**
     * Looks up every view, wires the listeners, registers the three picker receivers and then
     * picks the saved-config or custom layout. It runs once per onCreateView, so a recreated view
     * registers a fresh set of receivers.
     */
    private fun initViews() {
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        tvDeviceName = rootView?.findViewById(R.id.tvDeviceName)
        tvRoomName = rootView?.findViewById(R.id.tvRoomName)
        tvIconName = rootView?.findViewById(R.id.tvIconName)
        imgDeviceIcon = rootView?.findViewById(R.id.imgDeviceIcon)
        img_icon = rootView?.findViewById(R.id.img_icon)
        imgDeviceName = rootView?.findViewById(R.id.imgDeviceName)
        imgEditRoom = rootView?.findViewById(R.id.imgEditRoom)
        btnOldConfig = rootView?.findViewById(R.id.btnOldConfig)
        btnNext = rootView?.findViewById(R.id.btnNext)
        editNetname = rootView?.findViewById(R.id.editNetname)
        constraintLayout = rootView?.findViewById(R.id.constraintLayout)
        clRoomSelect = rootView?.findViewById(R.id.clRoomSelect)
        clRoomCustom = rootView?.findViewById(R.id.clRoomCustom)
        editNetname?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The border only reflects whether the field is empty. For example, typing "a" turns
            // it green, and deleting back to "" turns it grey.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (editNetname!!.length() > 0) {
                    editNetname?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editNetname?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The Next button follows the same rule as the border: it is enabled with full
                // alpha only while the name is non-empty, and it is disabled and dimmed to 0.5
                // otherwise.
                if (editNetname?.text!!.isNotEmpty()) {
                    // button Next Enabled
                    btnNext?.isClickable = true
                    btnNext?.isEnabled = true
                    btnNext?.alpha = 1f
                } else {
                    // button Next Disabled
                    btnNext?.isClickable = false
                    btnNext?.isEnabled = false
                    btnNext?.alpha = 0.5f
                }
            }

        })
        // Button Next
        btnNext?.setOnClickListener {
            // Sends the typed text, not the tvDeviceName label, so a name chosen through the
            // device-name picker is not what Next submits.
            updateDevicename(DeviceHomeActivity._registeredDevice,editNetname?.text.toString())

        }
        img_icon?.setOnClickListener {
            val intent = Intent(requireContext(), SelectDeviceIconActivity::class.java)
            // Passes the icon currently shown, so the picker can start from it. The "from" extra
            // identifies this screen as the caller.
            intent.putExtra("icon", tvIconName?.text.toString())
            intent.putExtra("from", "deviceNameFragment")
            startActivity(intent)
        }

        imgEditRoom?.setOnClickListener {
            val intent = Intent(requireContext(), UpdateRoomName::class.java)
            intent.putExtra("from", "deviceNameFragment")
            // Passes the room label as currently displayed. After a saved config has loaded, that
            // is the stored location.
            intent.putExtra("room_name", tvRoomName!!.text.toString())
            startActivity(intent)
        }
        imgDeviceName?.setOnClickListener {
            val intent = Intent(requireContext(), DeviceNameActivity::class.java)
            intent.putExtra("device_name", tvDeviceName!!.text.toString())
            startActivity(intent)
        }


        // The picker screens report back through these broadcast actions rather than through an
        // activity result. Each receiver reads the chosen value from DeviceHomeActivity's stored
        // fields, not from the intent. They are unregistered with the view, in onDestroyView.
        val iconIntentFilter = IntentFilter("ON_ICON_SELECT")
        val iconReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(
                    "AylaConnectivityMgr",
                    "onReceive: selected icon setup"
                )
                // getStringExtra returns null when the extra is absent, and toString turns that
                // into "null". Such a broadcast therefore fails the comparison and is ignored.
                if (intent.getStringExtra("ICON_DATA").toString() == "select") {
                    // Next sends the typed name, so a pick enables it only once a name is typed.
                    if (editNetname?.text!!.isNotEmpty()) {
                        btnNext?.isClickable = true
                        btnNext?.isEnabled = true
                        btnNext?.alpha = 1f
                    }
                    tvIconName?.text = DeviceHomeActivity._deviceIconName
                    // Updates the image as well as the text, using the icon name now held by
                    // DeviceHomeActivity.
                    CommonFunc.updateDeviceIcon(_deviceIconName, imgDeviceIcon!!)
                }
            }
        }
        // Registration uses the fragment's context; if the fragment is already detached, the safe
        // call skips registration. The receiver is still added to receivers below.
        context?.registerReceiver(iconReceiver, iconIntentFilter)

        val roomIntentFilter = IntentFilter("ON_SELECT")
        val roomReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(
                    "AylaConnectivityMgr",
                    "onReceive: selected room name setup"
                )
                // The room and device-name receivers both read the same "DATA" extra and are told
                // apart only by their action, "ON_SELECT" or "ON_DEVICE_SELECT".
                if (intent.getStringExtra("DATA").toString() == "select") {
                    // Next sends the typed name, so a pick enables it only once a name is typed.
                    if (editNetname?.text!!.isNotEmpty()) {
                        btnNext?.isClickable = true
                        btnNext?.isEnabled = true
                        btnNext?.alpha = 1f
                    }
                    // Only the label changes here. The room is written to the server only by the
                    // saved-config path, through fetchRooms.
                    tvRoomName?.text = DeviceHomeActivity._deviceRoomName
                }
            }
        }
        context?.registerReceiver(roomReceiver, roomIntentFilter)

        val deviceIntentFilter = IntentFilter("ON_DEVICE_SELECT")
        val deviceNameReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(
                    "AylaConnectivityMgr",
                    "onReceive: selected room name setup"
                )
                if (intent.getStringExtra("DATA").toString() == "select") {
                    // Next sends the typed name, so a pick enables it only once a name is typed.
                    if (editNetname?.text!!.isNotEmpty()) {
                        btnNext?.isClickable = true
                        btnNext?.isEnabled = true
                        btnNext?.alpha = 1f
                    }
                    // Fills the label that btnOldConfig submits. The text field that Next submits
                    // is left unchanged.
                    tvDeviceName?.text = _deviceName
                }
            }
        }
        context?.registerReceiver(deviceNameReceiver, deviceIntentFilter)
        // All three receivers are recorded together, so onDestroyView unregisters them as one set.
        receivers.addAll(listOf(iconReceiver, roomReceiver, deviceNameReceiver))


        btnOldConfig?.setOnClickListener {
            Log.d("AylaConnectivityMgr", "initViews: btnOldConfig")
            // Submits the three labels as they currently read. These come from the saved config or
            // from later picker broadcasts, not from the text field.
            updateDeviceDetails(
                _registeredDevice,
                tvDeviceName?.text.toString(),
                tvIconName?.text.toString(),
                tvRoomName?.text.toString()
            )
        }

        // Touching the background hides the soft keyboard. Returning true consumes the touch, so
        // the layout itself gets no further handling of it.
        constraintLayout?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val imm: InputMethodManager? =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                try {
                    imm?.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }
        })

        // A saved entry for this device's MAC enables btnOldConfig and prefills the labels.
        // Without one, the custom room layout is shown and the select layout is hidden.
        if (importConfigCheck()) {
            btnOldConfig?.isClickable = true
            btnOldConfig?.isEnabled = true
            btnOldConfig?.alpha = 1f
            getConfig()
        }else{
            clRoomCustom?.visibility = View.VISIBLE
            clRoomSelect?.visibility = View.GONE
        }

    }

    /**
     * Parses the stored DEVICE_CONFIG JSON array and copies the entry whose macid equals the
     * registered device's MAC into the labels, the icon image and DeviceHomeActivity's fields.
     */
    private fun getConfig() {
        val responseJsonData = CommonFunc.getPreferencesData(requireContext(), CommonFunc.DEVICE_CONFIG)
        val deviceConfigList: ArrayList<deviceConfigModel> = ArrayList()
        // The stored string "null" is treated as no saved config, and nothing is parsed.
        if (responseJsonData != "null") {
            val jsonArray = JSONArray(responseJsonData)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val config = Gson().fromJson(obj.toString(), deviceConfigModel::class.java)
                val name = config.name
                val macid = config.macid
                Log.d("LIST TAG", "importConfigSave: name :" + config.toString())
                deviceConfigList.add(config)

                // The loop keeps going after a match. If several entries share the MAC, the last
                // one in the array decides what is shown.
                if (macid == _registeredDevice?.mac) {
                    tvDeviceName?.text = config.name.toString()
                    tvRoomName?.text = config.location.toString()
                    tvIconName?.text = config.icon.toString()
                    CommonFunc.updateDeviceIcon(config.icon.toString(), imgDeviceIcon!!)
                    DeviceHomeActivity._deviceIconName = config.icon.toString()
                    DeviceHomeActivity._deviceRoomName = config.location.toString()
                    DeviceHomeActivity._deviceName = config.name.toString()
                }

            }
        }

    }


    /**
     * Parses the same stored array as getConfig, but only reports whether any entry's macid equals
     * the registered device's MAC. It returns on the first match.
     */
    private fun importConfigCheck():Boolean {
        val responseJsonData = CommonFunc.getPreferencesData(requireContext(), CommonFunc.DEVICE_CONFIG)
        if (responseJsonData != "null") {
            val jsonArray = JSONArray(responseJsonData)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val config = Gson().fromJson(obj.toString(), deviceConfigModel::class.java)
                val macid = config.macid
                Log.d("TAG", "importConfigSave: name :" + config.toString())

                if (macid == _registeredDevice?.mac) {
                    return true
                }
            }
        }
        return false
    }


    private fun updateDevicename(device: AylaDevice?, deviceName: String) {
        dialog.show(requireContext())
        // The name is stored in DeviceHomeActivity before the request, so it stays there even when
        // the rename fails.
        DeviceHomeActivity._deviceName = deviceName
        device?.updateProductName(deviceName,
            Response.Listener<AylaAPIRequest.EmptyResponse?> {
                // Moving to the next step happens only on success.
                deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
                // On failure the dialog is dismissed and the screen does not advance. The user
                // stays on this step and can press Next again.
                dialog.dismiss()
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    dialog.dismiss()
                    if (AccessController.getContext() == null) return
                    if (error is AuthError) {
                    } else if (error is ServerError) {
                        val errCode = error.serverResponseCode
                    }
                }
            })
    }

    /**
     * Runs the saved-config path in this order: rename the device, then call fetchRooms to store
     * the room and icon and advance. Each step starts only from the success callback of the step
     * before.
     */
    private fun updateDeviceDetails(device: AylaDevice?, deviceName: String, iconName: String, location: String) {
        dialog.show(requireContext())
        // Spaces become underscores only in the key sent to the server, so "Living Room" is filed
        // under "Living_Room". The room name stored in DeviceHomeActivity keeps the spaces.
        val loc = location.replace(" ","_")
        DeviceHomeActivity._deviceName = deviceName
        DeviceHomeActivity._deviceIconName = iconName
        DeviceHomeActivity._deviceRoomName = location
        device?.updateProductName(deviceName,
            Response.Listener<AylaAPIRequest.EmptyResponse?> {
                Log.d("AylaConnectivityMgr", "updateDeviceDetails: device name updated")
                // The room and icon writes start only after the rename succeeds. A failed rename
                // dismisses the dialog, and none of the room data is written.
                fetchRooms(loc,iconName,true)
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    Log.d("AylaConnectivityMgr", "updateDeviceDetails: device name error")
                    dialog.dismiss()
                    if (AccessController.getContext() == null) return
                    if (error is AuthError) {
                    } else if (error is ServerError) {
                        val errCode = error.serverResponseCode
                    }
                }
            })
    }

    /**
     * The "Others" room is never written into the room datums: it only gets the DeviceIcon datum
     * before advancing. For any other room, all datums are fetched once and both the room's device
     * list and RoomOrder are updated from that one snapshot.
     */
    private fun fetchRooms(rmName: String, iconName: String, flag: Boolean) {
        // The comparison uses the underscored key from updateDeviceDetails. A room that contains
        // spaces therefore never equals "Others" here.
        if (rmName == "Others") {
            _registeredDevice?.createDatum("DeviceIcon", iconName, Response.Listener {
                dialog.dismiss()
                deviceNavigation?.onCallBackDeviceNavigation("screen11")
            }, ErrorListener { dialog.dismiss() })
        } else {
            sessionManager!!.fetchAylaDatums(Response.Listener { array: Array<AylaDatum> ->
                // Collect the room order list and the devices already stored under this room
                var dataRoom = ""
                var tempRoom = ""
                for (datum in array) {
                    if (datum.key == "RoomOrder") {
                        dataRoom += datum.value + ","
                    }
                    // Each matching value is followed by a comma. If the room already holds "D1",
                    // tempRoom becomes "D1,".
                    if (datum.key == rmName) {
                        tempRoom += datum.value + ","
                    }
                    Log.d(
                        "AylaConnectivityMgr",
                        "fetchRooms: D value : " + datum.value + "  Key : " + datum.key
                    )
                }
                Log.d(
                    "AylaConnectivityMgr",
                    "fetchRooms: dataRoom : $dataRoom   tempRoom : $tempRoom"
                )
                // No datum for this room yet, so a new one is created that holds only this
                // device's dsn.
                if (tempRoom == "") {
                    tempRoom = _registeredDevice?.dsn + ""
                    createDeviceOnRoom(tempRoom, rmName)
                } else {
                    // tempRoom already ends with a comma from the loop above, so "D1," becomes
                    // "D1,D2".
                    tempRoom += _registeredDevice?.dsn
                    updateDeviceOnRoom(tempRoom, rmName)
                }
                var chkFlag = true
                if (dataRoom == "") {
                    // With no RoomOrder datum, one is created that holds just the room followed by
                    // a comma, for example "Kitchen,".
                    createRoomOrder("$rmName,",iconName)
                } else {
                    // Splitting "Kitchen,Hall," gives "Kitchen", "Hall" and "". Empty parts are
                    // skipped, and each kept part is added with a leading comma, so tempData
                    // becomes ",Kitchen,Hall".
                    val room = dataRoom.split(",")
                    var tempData = ""
                    for (r in room) {
                        if (r != "") {
                            tempData = "$tempData,$r"
                        }
                        if (r == rmName) {
                            chkFlag = false
                        }
                    }
                    // The room is appended only when it is not already listed. Adding "Bedroom" to
                    // the example gives ",Kitchen,Hall,Bedroom", while adding "Hall" leaves the
                    // list unchanged.
                    if (chkFlag) tempData += ",$rmName"
                    Log.d(
                        "AylaConnectivityMgr",
                        "fetchRooms: dataRoom :: $tempData   flag : $chkFlag"
                    )
                    // The room-list write and the room-order write run in parallel, and both can
                    // dismiss the shared dialog. The screen advances through the RoomOrder
                    // callbacks, whatever happens to the room-list write.
                    updateRoomOrder(tempData,iconName)
                }
                Log.e(
                    "fetchRooms ", "response dataRoom rmName key : "
                            + rmName + "  ~ :" + tempRoom
                )

            }, ErrorListener {
                dialog.dismiss()
            })

        }
    }

    /**
     * Overwrites the room's datum with the full comma-separated dsn list built in fetchRooms. On
     * error, it only logs and leaves the dialog to the RoomOrder callbacks.
     */
    private fun updateDeviceOnRoom(dataRoom: String, roomName: String) {
        Log.d(
            "AylaConnectivityMgr",
            "fetchRooms updateDeviceOnRoom: dataRoom :$dataRoom roomName : $roomName"
        )
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        sessionManager!!.updateDatum(roomName, dataRoom,
            Response.Listener<AylaDatum>{
                dialog.dismiss()
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    Log.d("AylaConnectivityMgr", "fetchRooms: error ~~ $error")
                }
            })
    }

    /**
     * Creates the room's datum with the first dsn. On error, it only logs, as updateDeviceOnRoom
     * does.
     */
    private fun createDeviceOnRoom(dataRoom: String, roomName: String) {
        Log.d(
            "AylaConnectivityMgr",
            "fetchRooms createDeviceOnRoom: dataRoom :$dataRoom roomName : $roomName"
        )
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        sessionManager!!.createDatum(roomName, dataRoom,
            Response.Listener<AylaDatum> {
                dialog.dismiss()
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    Log.d("AylaConnectivityMgr", "fetchRooms: error ~~ $error")
                }
            })

    }

    /**
     * Overwrites RoomOrder with the rebuilt list. Success and failure both go on to write the
     * DeviceIcon datum, so a failed room-order write still lets the step advance.
     */
    private fun updateRoomOrder(dataRoom: String, iconName: String) {
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        sessionManager!!.updateDatum(
            "RoomOrder", dataRoom,
            Response.Listener<AylaDatum> {
                // The icon datum is created on the freshly registered device, which the skipped
                // icon step would otherwise have done. Navigation to "screen11" happens only when
                // that icon write succeeds.
                _registeredDevice?.createDatum("DeviceIcon", iconName, Response.Listener {
                    deviceNavigation?.onCallBackDeviceNavigation("screen11")
                }, ErrorListener { Log.e("AylaConnectivityMgr","fetchRooms: updateRoomOrder icon error") })
                // The dialog is dismissed as soon as the icon write has started, not when it
                // finishes. Navigation to "screen11" still waits for that write to succeed.
                dialog.dismiss()
            },
            object : ErrorListener {
                // The same icon write and navigation as on success. An icon error is only logged,
                // and the screen stays on this step.
                override fun onErrorResponse(error: AylaError) {
                    _registeredDevice?.createDatum("DeviceIcon", iconName, Response.Listener {
                        deviceNavigation?.onCallBackDeviceNavigation("screen11")
                    }, ErrorListener { Log.e("AylaConnectivityMgr","fetchRooms: updateRoomOrder icon error") })
                    dialog.dismiss()
                }
            })
    }

    /**
     * Creates the first RoomOrder datum. Like updateRoomOrder, it goes on to write the icon and
     * advance whether or not this write succeeds.
     */
    private fun createRoomOrder(dataRoom: String, iconName: String) {
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        sessionManager!!.createDatum(
            "RoomOrder", dataRoom,
            Response.Listener<AylaDatum> {
                _registeredDevice?.createDatum("DeviceIcon", iconName, Response.Listener {
                    deviceNavigation?.onCallBackDeviceNavigation("screen11")
                }, ErrorListener {
                    Log.e(
                        "AylaConnectivityMgr",
                        "fetchRooms: createRoomOrder icon error"
                    )
                })
                // The dialog is hidden right after the icon request is sent. Moving to "screen11"
                // still depends on the icon write succeeding.
                dialog.dismiss()
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    _registeredDevice?.createDatum("DeviceIcon", iconName, Response.Listener {
                        deviceNavigation?.onCallBackDeviceNavigation("screen11")
                    }, ErrorListener {
                        Log.e(
                            "AylaConnectivityMgr",
                            "fetchRooms: createRoomOrder icon error"
                        )
                    })
                    dialog.dismiss()
                }
            })
    }

    /**
     * Unregisters the receivers when the view is destroyed, so broadcasts no longer touch views
     * that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        receivers.forEach { context?.unregisterReceiver(it) }
        // Clearing the list means a recreated view, which registers a new set, will not try to
        // unregister the old receivers a second time.
        receivers.clear()
    }
}
