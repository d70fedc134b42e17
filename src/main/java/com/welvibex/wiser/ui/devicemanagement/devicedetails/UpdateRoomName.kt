/*
 * Lets the user put the current device into a room, either by typing a new room name or by picking
 * an existing room from a list. On start it fetches the room datums through
 * FetchDeviceRoomViewModel, and the observer builds parallel room-name and device-count lists from
 * the "RoomOrder" datum for DeviceRoomAdapter. Opened with "from" = "deviceDetail", a submit first
 * strips the device DSN from every datum holding it, then refetches, and that refetch calls
 * submitintoroom to create or update the room through DeviceRoomNameViewModel. In the other mode
 * the name is handed back through DeviceHomeActivity._deviceRoomName and an "ON_SELECT" broadcast,
 * creating the room first via CreateRoomViewModel when it was typed. Selection state is shared
 * through the static DeviceRoomAdapter fields roomIndex, roomNameFlag and isRoomOrderAvail, which
 * restoreVariable resets.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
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
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.roommanagement.create.CreateRoomViewModel
import com.welvibex.wiser.util.CommonFunc

import java.util.ArrayList

private const val TAG = "UpdateRoomName"

/**
 * The activity is also its own TextWatcher, registered as a second watcher on the name field next
 * to the anonymous one created in initViews.
 */
class UpdateRoomName : AppCompatActivity(), TextWatcher {
    private var editRoomname: EditText? = null
    private var btnSubmit: Button? = null
    private var txtTitle: TextView? = null
    /**
     * True after a name is typed or a room is selected; with tempFromSetup it makes onBack ask
     * before discarding changes.
     */
    var tempDialog = false
    /**
     * False when "from" is "deviceDetail", true otherwise; it picks between the hand-back flow and
     * the server update flow.
     */
    var tempFromSetup = false
    /**
     * Device counts as strings, index-aligned with deviceList.
     */
    var deviceListcount: ArrayList<String>? = null
    /**
     * Room names from RoomOrder with underscores shown as spaces, e.g. key "Living_Room" is listed
     * as "Living Room".
     */
    var deviceList: ArrayList<String>? = null
    private var roomRecyclerView: RecyclerView? = null
    var adapter: DeviceRoomAdapter? = null
    private var constraintLayout: ConstraintLayout? = null
    private lateinit var roomNameViewModel: DeviceRoomNameViewModel
    internal lateinit var createRoomViewModel: CreateRoomViewModel
    /**
     * Each fetch result is appended here, but only index 0 is read, which is the first array
     * received since the last reset in fetchAylaDatum.
     */
    var deviceRoomList: ArrayList<Array<AylaDatum>>? = null

    /**
     * Shown in onCreate before the fetch starts and dismissed when a datum result arrives.
     */
    private var dialog: ProgressDialogAyla = ProgressDialogAyla()
    private lateinit var fetchRoomViewModel: FetchDeviceRoomViewModel
    /**
     * A missing "room_name" extra becomes the text "null", because toString on a null String?
     * returns "null" in Kotlin.
     */
    var roomNameOld = ""
    /**
     * Position in deviceRoomList[0] of the datum matching the chosen room; findIndexAylaDatum
     * counts up from whatever value it holds, so callers reset it to 0 first.
     */
    var findindex: Int? = 0
    var from = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_device_updateroomname)
        dialog.show(this)
        initViews()
    }

    private fun initViews() {
        btnSubmit = findViewById(R.id.btnSubmit)
        // A missing "from" extra becomes "null", which never equals "deviceDetail", so the screen
        // then runs in setup mode.
        from = intent.getStringExtra("from").toString()
        roomNameOld = intent.getStringExtra("room_name").toString()
        editRoomname = findViewById(R.id.editRoomname)
        txtTitle = findViewById(R.id.txtTitle)
        roomRecyclerView = findViewById(R.id.roomRecyclerView)
        constraintLayout = findViewById(R.id.constraintLayout)
        val linearLayoutManager = LinearLayoutManager(this)
        roomRecyclerView?.layoutManager = linearLayoutManager
        roomRecyclerView?.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        roomRecyclerView?.setOnClickListener { Log.d("UpdateRoomName", "Click Observer ") }
        roomRecyclerView?.addItemDecoration(dividerItemDecoration)

        // Enables submit when the trimmed text is non-blank or a list room is selected
        // (roomNameFlag), and dims it otherwise.
        editRoomname?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: typing only spaces trims to length 0, so the button stays disabled
                // unless a room from the list is selected.
                if (editRoomname?.text.toString().trim().length > 0 || DeviceRoomAdapter.roomNameFlag == true) {
                    tempDialog = true

                    btnSubmit?.isClickable = true
                    btnSubmit?.isEnabled = true
                    btnSubmit?.alpha = 1f

                } else {
                    tempDialog = false

                    btnSubmit?.isClickable = false
                    btnSubmit?.isEnabled = false

                    btnSubmit?.alpha = .5f
                }
                // A typed name combined with a list selection resets the static selection state
                // and redraws the list, so only the typed name stays chosen.
                if (editRoomname?.text.toString().trim().length > 0 && DeviceRoomAdapter.roomNameFlag == true) {
                    restoreVariable()
                    adapter?.notifyDataSetChanged()
                }
                // Uses the untrimmed length, so a field holding only spaces gets the green border
                // while submit may stay disabled.
                if (editRoomname!!.length() > 0) {
                    editRoomname?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editRoomname?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Passing an empty name only builds the list, because the observer calls submitintoroom
        // just for a non-empty name.
        fetchAylaDatum("")
        // The activity's own onTextChanged runs before the anonymous watcher's afterTextChanged,
        // so the final alpha is set by the anonymous watcher.
        editRoomname?.addTextChangedListener(this)
        btnSubmit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is checked before the duplicate-name check and before any request.
                if (!CommonFunc.internetIsConnected(this@UpdateRoomName)) {
                    CommonFunc.errorpopup(
                        this@UpdateRoomName,
                        "",
                        resources.getString(R.string.Internet_issue_msg)
                    )
                } else {
                    // Rejects a typed name that already exists as a cached room key, matched with
                    // spaces as underscores and ignoring case.
                    if (isroomalreadyexist(editRoomname?.text.toString())) {
                        CommonFunc.errorpopup(
                            this@UpdateRoomName,
                            "",
                            resources.getString(R.string.txt_room_already)
                        )
                    } else {
                        // A typed name takes priority over a list selection, and the selection
                        // statics are cleared before either flow starts.
                        if (!editRoomname?.text.toString().equals("")) {
                            DeviceRoomAdapter.roomIndex = -1
                            DeviceRoomAdapter.roomNameFlag = false
                            // Setup mode creates the room at once from the first datum array
                            // instead of moving the device.
                            if (tempFromSetup) {
                                createRoomViewModel =
                                    ViewModelProviders.of(this@UpdateRoomName).get(
                                        CreateRoomViewModel::class.java
                                    )
                                createRoomViewModel.init(
                                    editRoomname?.text.toString().trim(),
                                    deviceRoomList?.get(0),
                                    this@UpdateRoomName
                                )
                                createRoomViewModel.roomNameTask?.observe(
                                    this@UpdateRoomName,
                                    Observer {
                                        // Any result other than "Success" is shown as the error
                                        // popup text.
                                        if (it.equals("Success")) {
                                            DeviceHomeActivity._deviceRoomName =
                                                editRoomname?.text.toString().trim()

                                            val backIntent =
                                                Intent("ON_SELECT").putExtra("DATA", "select")
                                            // This activity's own "ON_SELECT" receiver also gets
                                            // this broadcast.
                                            applicationContext.sendBroadcast(backIntent)
                                            finish()
                                        } else {
                                            CommonFunc.errorpopup(
                                                this@UpdateRoomName,
                                                "",
                                                it
                                            )
                                        }

                                    })
                            } else {
                                // Detail mode moves the device: remove it from other rooms first,
                                // then add it through the refetch.
                                submit(editRoomname?.text.toString().trim())
                            }
                        } else if (DeviceRoomAdapter.roomNameFlag == true) {
                            // With no selected item from the adapter, the click does nothing.
                            if (adapter?.getSelected() != null) {
                                if (tempFromSetup) {
                                    // In setup mode an existing room only needs its name handed
                                    // back; no server call is made.
                                    DeviceHomeActivity._deviceRoomName =
                                        adapter?.getSelected().toString().trim()
                                    val backIntent =
                                        Intent("ON_SELECT").putExtra("DATA", "select")
                                    applicationContext.sendBroadcast(backIntent)
                                    finish()
                                } else {
                                    submit(adapter?.getSelected().toString().trim())
                                }
                            }
                        } else {
                            // Neither a typed name nor a selection exists.
                            CommonFunc.errorpopup(
                                this@UpdateRoomName,
                                "",
                                resources.getString(R.string.room_name)
                            )
                        }
                    }
                }
            }
        })
        // Touching the background hides the keyboard and consumes the event by returning true.
        constraintLayout?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

                try {
                    // currentFocus can be null, which gives a null window token; any exception is
                    // only printed.
                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        })
        // The mode decides both the button label and how the title is chosen: by device model in
        // detail mode, by setup type otherwise.
        if (from == "deviceDetail") {
            btnSubmit?.text = resources.getString(R.string.submit)
            tempFromSetup = false
            updateDeviceDetails()
        } else {
            btnSubmit?.text = resources.getString(R.string.Alert_Save)
            deviceSetup()
            tempFromSetup = true
        }
    }

    /**
     * Unknown type names fall through to the plug-in outlet title, and the QR-scan flag overrides
     * whichever title was set.
     */
    private fun deviceSetup() {
        if (DeviceHomeActivity._devicetypeName.equals("Switches")) {
            txtTitle?.text = resources.getString(R.string.SwitchSetup)
        } else if (DeviceHomeActivity._devicetypeName.equals("Dimmers")) {
            txtTitle?.text = resources.getString(R.string.DimmerSetup)
        } else if (DeviceHomeActivity._devicetypeName.equals("Outlets")) {
            txtTitle?.text = resources.getString(R.string.OutletSetup)
        } else {
            txtTitle?.text = resources.getString(R.string.PluginOutletSetup)
        }
        if (DeviceHomeActivity._isfromScanQRScreen == true)
            txtTitle?.text = resources.getString(R.string.DeviceSetup)
    }

    // Fetches the room datums and fills the room list
    fun fetchAylaDatum(roomName: String) {
        // All three lists are recreated on each call, so every fetch rebuilds the room list from
        // scratch.
        deviceRoomList = ArrayList()
        deviceList = ArrayList()
        deviceListcount = ArrayList()

        // ViewModelProviders returns the same view model instance for this activity on every call,
        // and a new observer is attached each time.
        fetchRoomViewModel = ViewModelProviders.of(this).get(
            FetchDeviceRoomViewModel::class.java
        )
        // The view model gets the current field text, not the roomName parameter.
        fetchRoomViewModel.init(editRoomname?.text.toString(), this)
        fetchRoomViewModel.getAylaDatumTask()?.observe(this, Observer {
            dialog.dismiss()
            deviceRoomList?.add(it)
            var roomMaster: Array<String>? = null
            for (datum in it) {
                // RoomOrder holds comma-separated room keys, e.g. "Kitchen,Living_Room" gives
                // ["Kitchen", "Living_Room"]; if several datums have this key, the last one wins.
                if (datum.key.equals("RoomOrder")) {
                    roomMaster = datum.value.split(",").toTypedArray()
                }
            }
            // Count the devices of each room in RoomOrder sequence
            if (roomMaster != null) {
                // Only rooms named in RoomOrder that have a matching datum are listed, which keeps
                // deviceList and deviceListcount index-aligned.
                for (roomName: String in roomMaster) {
                    for (datum: AylaDatum in it) {
                        try {
                            if (datum.key.equals("RoomOrder")) continue
                            if (roomName.equals(datum.key)) {
                                deviceList?.add(roomName.replace("_", " "))
                                var deviceCount = 0
                                // Example: value ",A1,,B2" loses the leading comma and splits to
                                // ["A1", "", "B2"]; blank parts are skipped, so the count is 2.
                                val dsns = datum.value.removePrefix(",").split(",").toTypedArray()
                                if (dsns.isNotEmpty()) {
                                    for (item: String in dsns) {
                                        if (item.trim() != "") {
                                            deviceCount++
                                        }
                                    }
                                }
                                deviceListcount?.add("$deviceCount")
                                Log.e(
                                    "DeviceCount ",
                                    "datum " + datum.value.replace(",,", "")
                                        .removePrefix(",") + " roomName: " + roomName + " count : " + deviceCount
                                )
                                // Stops at the first matching datum, so each room name adds at
                                // most one entry.
                                break
                            }
                        } catch (e: Exception) {
                            // A failure is shown as a popup and the scan goes on with the next
                            // datum.
                            CommonFunc.errorpopup(this, "", e.toString())
                        }
                    }
                }
            }

            // The adapter is rebuilt on each result, using the lists filled above.
            adapter = DeviceRoomAdapter(this, roomNameOld, deviceList!!, deviceListcount!!)
            roomRecyclerView?.adapter = adapter
            // roomName is non-empty only when the call comes from removeDeviceFromOtherRooms, so
            // this refetch completes the move.
            if (roomName != "" && deviceRoomList!!.size > 0) {
                Log.e("Room_Setup ", "submitintoroom " + roomName)
                submitintoroom(roomName)
            }
        })

        // Listens for room selection broadcasts
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val data = intent.getStringExtra("DATA").toString()
                Log.d("UpdateRoomName", "data :" + data)
                // setText("") runs the text watchers at once, so the button ends disabled again
                // unless roomNameFlag is set; tempDialog is assigned after that and so stays true.
                if (data == "select") {
                    btnSubmit?.isClickable = true
                    btnSubmit?.isEnabled = true
                    btnSubmit?.alpha = 1f
                    editRoomname?.setText("")
                    tempDialog = true
                }
            }


        }, IntentFilter("ON_SELECT")
        )
    }

    /**
     * Removal comes first; the following fetchAylaDatum(roomName) then adds the device to the
     * target room.
     */
    fun submit(roomName: String) {
        Log.e(
            "Room_Setup ",
            " reorder isRoomOrderAvail " + DeviceRoomAdapter.isRoomOrderAvail
        )

        removeDeviceFromOtherRooms(deviceRoomList, roomName)
    }

    /**
     * Decides whether to create a new room or update an existing room datum.
     */
    private fun submitintoroom(roomName: String) {
        var isUserEnteredData = false
        // The name counts as existing when it matches a displayed name, which has underscores
        // shown as spaces.
        for (name: String in deviceList!!) {
            if (name.equals(roomName)) {
                isUserEnteredData = true
                DeviceRoomAdapter.roomNameFlag = true
            }
        }
        findindex = 0
        // If no key matches, findindex ends equal to the array length.
        findIndexAylaDatum(deviceRoomList?.get(0), roomName)
        roomNameViewModel =
            ViewModelProviders.of(this)
                .get(DeviceRoomNameViewModel::class.java)
        // A new room is created only when no list index is selected and the name is not listed;
        // otherwise the datum at findindex is updated. Example: list ["Kitchen"] and typed
        // "Kitchen" takes the update branch.
        if (DeviceRoomAdapter.roomIndex == -1 && !isUserEnteredData) {
            Log.d("UpdateRoomName", "submitintoroom: if :" + roomName)
            // Null here means there is no existing room datum to update.
            roomNameViewModel.init(
                roomName,
                null,
                this,
                deviceRoomList?.get(0)!!
            )
            roomNameViewModel.roomNameTask?.observe(this, Observer {
                if (it.equals("Success")) {
                    // On success the selection statics are reset, the home screen is flagged for
                    // refresh, and the screen closes.
                    restoreVariable()
                    HomeScreenActivity.refreshHomeScreen = true
                    finish()
                } else {
                    CommonFunc.errorpopup(this, "", it)
                }
            })
        } else {
            Log.d("UpdateRoomName", "submitintoroom: else")
            roomNameViewModel.init(
                roomName,
                deviceRoomList?.get(0)?.get(findindex!!),
                this,
                deviceRoomList?.get(0)!!
            )
            roomNameViewModel.roomNameTask?.observe(this, Observer {
                if (it.equals("Success")) {
                    restoreVariable()
                    HomeScreenActivity.refreshHomeScreen = true
                    finish()
                } else {
                    CommonFunc.errorpopup(this, "", it)
                }
            })
        }
    }

    /**
     * Logs the current device DSN and each key/value pair; a null array throws at the !!.
     */
    fun logRoomDatums(arrdatum: Array<AylaDatum>?, roomName: String) {

        Log.e(
            "Room_Setup ",
            "DSN " + DeviceControlActivity.aylaDevice?.dsn
        )
        for (datum: AylaDatum in arrdatum!!) {
            Log.e("Room_Setup ", "DSN Key Value " + datum.key + " " + datum.value)
        }
    }

    /**
     * Takes the device out of every room datum whose value contains its DSN, then refetches so
     * submitintoroom can add it to roomName.
     */
    fun removeDeviceFromOtherRooms(arrdatum: ArrayList<Array<AylaDatum>>?, roomName: String) {
        // Shared by all request callbacks: only the first response, success or error, triggers the
        // refetch.
        var flag: Boolean? = true
        // Stays true only when no datum contained the DSN, so no response will arrive and the
        // refetch must be started directly.
        var status = true

        // A null list throws; an empty list shows a toast and closes the screen.
        if (arrdatum == null) throw NullPointerException()
        else if (arrdatum.isEmpty()) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.Something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else
            for (datum: AylaDatum in arrdatum[0]) {
                val value = datum.value
                val key = datum.key
                Log.e(
                    "Room_Setup ",
                    "DSN " + DeviceControlActivity.aylaDevice?.dsn
                )
                // Matches by substring, so any datum value that contains the DSN text is
                // rewritten.
                if (datum.value != null && datum.value.contains(DeviceControlActivity.aylaDevice?.dsn.toString())) {
                    Log.e("Room_Setup ", "request (removeDevice) key " + key)
                    Log.e("Room_Setup ", "request (removeDevice) value  " + value)
                    var dedupedValue = CommonFunc.removeDuplicateVal(value)
                    Log.e("Room_Setup ", "request (removeDevice) value1  " + dedupedValue)
                    // The value passes through CommonFunc.removeDuplicateVal and then the DSN is
                    // replaced by nothing. Example: "A1,B2" with DSN "B2" becomes "A1,", and the
                    // blank part is ignored when counting.
                    AylaNetworks.sharedInstance().getSessionManager("WiserSession")
                        .updateDatum(
                            datum.key,
                            dedupedValue.replace(
                                DeviceControlActivity.aylaDevice?.dsn.toString(),
                                ""
                            ),
                            Response.Listener {
                                Log.e(
                                    "Room_Setup ",
                                    "response (removeDevice) key   " + it.key
                                )
                                if (flag == true) {
                                    Log.e("Room_Setup ", "flag roomname   " + roomName)
                                    flag = false
                                    fetchAylaDatum(roomName)
                                }
                            },
                            ErrorListener {
                                Log.e(
                                    "Room_Setup ",
                                    "response (removeDevice) error   " + it.toString()
                                )
                                if (flag == true) {
                                    flag = false
                                    fetchAylaDatum(roomName)
                                }
                            }
                        )
                    // Marks that a request is in flight, so the direct refetch below is skipped.
                    status = false
                }
            }
        if (status) {
            Log.e("Room_Setup ", "flag1 roomname   " + roomName)
            fetchAylaDatum(roomName)
        }
    }

    /**
     * Example: keys ["RoomOrder", "Kitchen", "Living_Room"] and "Living Room" stop the loop with
     * findindex increased by 2.
     */
    private fun findIndexAylaDatum(arrayOfAyladatum: Array<AylaDatum>?, roomName: String) {

        loop@ for (datum: AylaDatum in arrayOfAyladatum!!) {
            if (datum.key.replace("_", " ").equals(roomName)) {
                break@loop
            } else findindex = findindex?.plus(1)
        }
    }

    /**
     * Clears the static selection state shared with DeviceRoomAdapter.
     */
    fun restoreVariable() {
        DeviceRoomAdapter.roomIndex = -1
        DeviceRoomAdapter.roomNameFlag = false
        DeviceRoomAdapter.isRoomOrderAvail = false
    }
    

    /**
     * Only setup mode with pending input asks for confirmation; every other case closes at once.
     */
    fun onBack(v: View) {
        if (tempDialog && tempFromSetup == true) {
            showCustomDialog()
        } else finish()
    }

    /**
     * Confirmation popup: Yes closes the dialog and the activity, Cancel only closes the dialog.
     */
    private fun showCustomDialog() {

        val dialogView =
            LayoutInflater.from(this).inflate(
                R.layout.layout_screen_common_popup,
                null,
                false
            )
        val buttonOk = dialogView.findViewById<TextView>(R.id.txtOK)
        val buttonCancel = dialogView.findViewById<TextView>(R.id.txtCancel)
        val txtMessage = dialogView.findViewById<TextView>(R.id.textView23)
        val txtQuestion = dialogView.findViewById<TextView>(R.id.textView21)
        txtMessage.text =
            resources.getString(R.string.you_have_not_saved_your_changes)
        txtQuestion.text = resources.getString(R.string.Alert_areYouSure)
        //AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val alertDialog = builder.create()

        alertDialog.show()
        buttonOk.text = resources.getString(R.string.Alert_Yes).toString()
        buttonOk.setOnClickListener {


            alertDialog.dismiss()
            finish()

        }
        buttonCancel.setOnClickListener {

            alertDialog.dismiss()
        }
    }

    /**
     * Chooses the title by testing oemModel for model substrings in a fixed order; the first match
     * wins, and a model matching none gets the outlet title.
     */
    private fun updateDeviceDetails() {
        DeviceControlActivity.isfromDimmer = false
        try {
            // The safe call yields null only when the device or its oemModel is null; the thrown
            // exception is caught below and the title stays unchanged.
            if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR621U1XXW") == null) throw NullPointerException()
            else if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR621U1XXW") as Boolean) {
                txtTitle?.text = resources.getString(R.string.PluginOutletSetup)
            } else if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR226U1XXW") == null) throw NullPointerException()
            else if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR226U1XXW") as Boolean) {
                txtTitle?.text = resources.getString(R.string.DimmerSetup)
            } else if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR141U1XXW") == null) throw NullPointerException()
            else if (DeviceControlActivity.aylaDevice?.oemModel?.contains("SQR141U1XXW") as Boolean) {
                txtTitle?.text = resources.getString(R.string.SwitchSetup)
            } else {
                txtTitle?.text = resources.getString(R.string.OutletSetup)
            }
        } catch (e: java.lang.Exception) {

            Log.e("UpdateRoomName", "updateDeviceDetails: something wrong")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Sets only alpha, based on the untrimmed length; enabling the button is left to the other
     * watcher.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null && s.length == 0) {

            btnSubmit?.alpha = .5f
        } else {
            btnSubmit?.alpha = 1f
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Example: "living room" becomes "living_room" and matches a cached key "Living_Room" because
     * equals ignores case here.
     */
    fun isroomalreadyexist(roomName: String): Boolean {
        var exist = false
        val gson = Gson()
        val aylaCache = AylaCache(
            AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        )
        // Reads room metadata from the local cache, not the server, so a room created since the
        // last cache write is not detected; nothing cached reads as no rooms.
        var cachedRooms: String? = aylaCache.getData(CommonFunc.ROOM_USER_METADATA)
        // Gson returns null for null input, so the elvis operator turns it into an empty array.
        val rooms: Array<AylaDatum> = gson.fromJson(cachedRooms, Array<AylaDatum>::class.java) ?: arrayOf()
        for (aylaDatum in rooms) {
            if (aylaDatum.key.equals(
                    roomName.replace(
                        " ",
                        "_"
                    ), true
                )
            ) {
                exist = true
                // Returns on the first match without scanning further.
                return exist
            }
        }
        return exist
    }

}
