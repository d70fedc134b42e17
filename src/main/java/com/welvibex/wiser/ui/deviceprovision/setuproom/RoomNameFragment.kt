/*
 * Lets the user put the device being set up into a room, either a name typed into the text field
 * or a room picked from a list. On creation, fetchAylaDatum loads the cloud datums through
 * FetchRoomViewModel and builds the room names and device counts that SingleAdapter shows.
 * Submitting calls removeDeviceFromOtherRooms, which strips the device DSN from every datum that
 * holds it and then fetches again with the chosen name. When that fetch lands, submitintoroom
 * hands the name to RoomNameViewModel and waits for its result string. The selection flags on the
 * SingleAdapter companion and the static device fields on DeviceHomeActivity are shared with
 * RoomNameModel and steer which branch it takes.
 */
package com.welvibex.wiser.ui.deviceprovision.setuproom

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

class RoomNameFragment : BaseFragment(), TextWatcher {

    private var rootView: View? = null
    private var constraintLayout: ConstraintLayout? = null
    /**
     * Holds each datum array delivered by the fetch observer. Every fetchAylaDatum call resets it
     * to empty. Later code reads only element 0, so submit and submitintoroom need a completed
     * fetch first.
     */
    var deviceRoomList: ArrayList<Array<AylaDatum>>? = null
    internal lateinit var roomNameViewModel: RoomNameViewModel
    internal lateinit var fetchRoomViewModel: FetchRoomViewModel
    private var btnSubmit: Button? = null
    private var editRoomname: EditText? = null
    private var roomRecyclerView: RecyclerView? = null
    /**
     * Parallel to roomDeviceCounts: entry i of both lists describes the same room, in RoomOrder
     * order.
     */
    var roomNames: ArrayList<String>? = null
    var roomDeviceCounts: ArrayList<String>? = null
    var adapter: SingleAdapter? = null
    /**
     * Position of the chosen room's datum inside deviceRoomList[0], set by findIndexAylaDatum. It
     * equals the array size when no key matches.
     */
    var findindex: Int? = 0
    /**
     * Passed to the navigation callback once a room assignment returns "Success".
     */
    private var tagScreen = "screen11"
    /**
     * Shown by submit. It is dismissed by the submitintoroom observers, or by the fetch observer
     * when the fetch fails.
     */
    var dialog = ProgressDialogAyla()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_screen_device_enterroomname, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        btnSubmit = rootView?.findViewById<Button>(R.id.btnSubmit)
        editRoomname = rootView?.findViewById(R.id.editRoomname)
        roomRecyclerView = rootView?.findViewById(R.id.roomRecyclerView)
        constraintLayout = rootView?.findViewById(R.id.constraintLayout)

        // Sets the activity's static screen tag every time this view is created.
        DeviceHomeActivity._tagScreen = "screen9"

        val linearLayoutManager = LinearLayoutManager(activity)
        roomRecyclerView?.layoutManager = linearLayoutManager
        roomRecyclerView?.setHasFixedSize(true)
        val dividerItemDecoration =
            DividerItemDecoration(activity, linearLayoutManager.orientation)
        roomRecyclerView?.addItemDecoration(dividerItemDecoration)

        editRoomname?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The green border marks a non-empty field. The `!!` needs editRoomname to have
                // been found in the inflated layout.
                if (editRoomname?.text?.length!! > 0) {
                    editRoomname?.setBackgroundResource(R.drawable.edittext_border_green)
                } else {
                    editRoomname?.setBackgroundResource(R.drawable.edittext_border_grey)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Submit is disabled only when the field is empty and no list room is selected. A
                // list selection alone, with roomNameFlag true, keeps it enabled.
                if (editRoomname?.text?.length!! <= 0 && SingleAdapter.roomNameFlag != true) {
                    btnSubmit?.isClickable = false
                    btnSubmit?.isEnabled = false
                    btnSubmit?.alpha = 0.5f
                } else {
                    btnSubmit?.isClickable = true
                    btnSubmit?.isEnabled = true
                    btnSubmit?.alpha = 1f
                }
                // Typing while a list room is selected drops that selection so the typed name
                // wins. restoreVariable also clears isRoomOrderAvail, which only a later fetch or
                // updateRoom sets true again.
                if (editRoomname?.text?.length!! > 0 && SingleAdapter.roomNameFlag == true) {
                    restoreVariable()
                    adapter?.notifyDataSetChanged()
                }
            }
        })

        // An empty name means load and list the rooms only; the observer then submits nothing.
        fetchAylaDatum("")
        // Touching the background hides the soft keyboard. Returning true consumes the touch.
        constraintLayout?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                try {
                    imm.hideSoftInputFromWindow(activity?.currentFocus?.getWindowToken(), 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        })
        /*On Submit button on room name click event handler starts*/
        btnSubmit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A typed name wins over a list selection. Clearing roomNameFlag makes
                // RoomNameModel create a new room instead of updating the selected one.
                if (editRoomname?.text.toString() != "") {
                    SingleAdapter.roomNameFlag = false
                    submit(editRoomname?.text.toString())
                } else if (SingleAdapter.roomNameFlag == true) {
                    // With an empty field, the adapter's selected entry is submitted and
                    // roomNameFlag stays true. If nothing is selected, the click does nothing.
                    if (adapter?.getSelected() != null) {
                        submit(adapter?.getSelected().toString())
                    }
                } else {
                    CommonFunc.errorpopup(
                        activity, "",
                        "Please enter the room name "
                    )
                }
            }
        })
        /*On Submit button on room name click event handler ends*/
    }

    /*FetchRoomViewModel call, SingleAdapter adapter starts*/
    //pass a non-empty roomName to submit the device into that room once the data is loaded
    fun fetchAylaDatum(roomName: String) {

        // All three lists are created again so that a refetch rebuilds them instead of appending
        // to stale entries.
        deviceRoomList = ArrayList()
        roomNames = ArrayList()
        roomDeviceCounts = ArrayList()
        // ViewModelProviders.of(this) returns the same FetchRoomViewModel for this fragment on
        // each call, so its FetchRoomModel is reused.
        fetchRoomViewModel = ViewModelProviders.of(this).get(FetchRoomViewModel::class.java)
        // This passes the text field's contents. The roomName parameter is used only by the
        // observer below.
        fetchRoomViewModel.init(editRoomname?.text.toString(), this)
        // Each call observes a new LiveData, bound to the activity's lifecycle rather than the
        // fragment's.
        fetchRoomViewModel.getAylaDatumTask()?.observe(requireActivity(), object : Observer<Array<AylaDatum>> {
            override fun onChanged(aylaDatum: Array<AylaDatum>?) {
                // Null is a failed fetch: the loader of a submit closes and the error is shown.
                if (aylaDatum == null) {
                    dialog.dismiss()
                    CommonFunc.errorpopup(activity, "", resources.getString(R.string.Something_went_wrong))
                    return
                }
                deviceRoomList?.add(aylaDatum)
                // If several datums had the key, the last RoomOrder datum read wins. Example:
                // "Living_Room,Kitchen" splits into ["Living_Room", "Kitchen"].
                var arrRoomOrderList: Array<String>? = null
                for (data in aylaDatum) {
                    if (data.key == "RoomOrder") {
                        arrRoomOrderList = data.value.toString().split(",").toTypedArray()
                    }
                }
                // A room is listed only when its name is in RoomOrder and a datum with that exact
                // key exists. The list follows RoomOrder order, and the RoomOrder datum itself is
                // skipped as a room.
                if (arrRoomOrderList != null) {
                    for (roomName in arrRoomOrderList) {
                        try {
                            rd@ for (datum in aylaDatum) {
                                if (datum.key == "RoomOrder") {
                                    continue
                                }
                                if (roomName == datum.key) {
                                    var count = 0
                                    try {
                                        // Keys use underscores for spaces, so "Living_Room" is
                                        // listed as "Living Room".
                                        roomNames?.add(roomName.replace("_", " "))
                                        // Example: ",A1,,B2" and ",A1,B2" both give "A1,B2" and
                                        // a count of 2. Blank entries are not counted.
                                        val array =
                                            (datum.value.toString().replace(",,", ",")
                                                .removePrefix(",")).split(",").toTypedArray()
                                        for (data in array) {
                                            if (data.trim().isNotEmpty()) {
                                                count += 1
                                            }
                                        }
                                        roomDeviceCounts?.add(count.toString())
                                        Log.e(
                                            "DeviceCount ",
                                            "datum " + datum.value.toString().replace(",,", "")
                                                .removePrefix(",") + " roomName: " + roomName + " count : " + count
                                        )
                                        // Stops at the first matching datum, so each RoomOrder
                                        // entry adds exactly one name and one count. A name
                                        // repeated in RoomOrder is listed twice.
                                        break@rd
                                    } catch (e: Exception) {
                                    }
                                }
                            }

                        } catch (e: Exception) {

                        }
                    }
                }

                // The adapter is rebuilt on every fetch. The `!!` relies on the lists created at
                // the top of fetchAylaDatum.
                adapter = SingleAdapter(
                    requireActivity(),
                    roomNames!!, roomDeviceCounts!!
                )
                roomRecyclerView?.adapter = adapter
                // A non-empty roomName means this fetch was started by removeDeviceFromOtherRooms.
                // The submission continues here, using data read after the DSN removal.
                if (roomName != "") {
                    submitintoroom(roomName)
                }
            }
        })
        // An "ON_SELECT" broadcast whose DATA extra is "select" enables Submit and clears the text
        // field. The click handler then submits the list selection, not typed text.
        val onSelect = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val data = intent.getStringExtra("DATA").toString()
                Log.d("RoomNameFragment", "data :" + data)
                if (data.equals("select")) {
                    btnSubmit?.isClickable = true
                    btnSubmit?.isEnabled = true
                    btnSubmit?.alpha = 1f
                    editRoomname?.setText("")
                }
            }
        }
        activity?.registerReceiver(onSelect, IntentFilter("ON_SELECT"))

    }
    /*FetchRoomViewModel call, SingleAdapter adapter ends*/

    /*submit parameter is room name starts*/
    fun submit(roomName: String) {
        // The loader stays up across the DSN removal, the refetch and the room write.
        dialog.show(requireActivity())
        Log.e("Room_Setup ", " reorder isRoomOrderAvail " + SingleAdapter.isRoomOrderAvail)
        try {
            // Reads the first fetched datum array, so a fetch must have completed. The catch
            // swallows any exception thrown here.
            removeDeviceFromOtherRooms(deviceRoomList?.get(0), roomName)
        } catch (e: Exception) {
        }
    }
    /*submit parameter is room name ends*/

    /*submit
    parameter is room name starts*/
    private fun submitintoroom(roomName: String) {
        // Reset first, because findIndexAylaDatum only ever increments findindex.
        findindex = 0
        findIndexAylaDatum(deviceRoomList?.get(0), roomName)
        roomNameViewModel = ViewModelProviders.of(this).get(RoomNameViewModel::class.java)
        // roomIndex -1 means no list room is selected, so no datum is passed and RoomNameModel
        // validates roomName as a new room. Otherwise the datum at findindex is passed for update.
        if (SingleAdapter.roomIndex == -1) {
            roomNameViewModel.init(
                roomName,
                null,
                this,
                deviceRoomList?.get(0)!!
            )
            roomNameViewModel.getRoomNameTask()?.observe(requireActivity(), object : Observer<String> {
                override fun onChanged(result: String?) {
                    dialog.dismiss()
                    // "Success" is the exact string RoomNameModel posts after a completed write.
                    // Any other value is an error message and is shown as-is.
                    if (result!! == "Success") {
                        restoreVariable()
                        deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
                    } else {
                        CommonFunc.errorpopup(
                            activity, "",
                            result
                        )
                    }
                }
            })
        } else {
            // Example: keys ["RoomOrder", "Living_Room", "Kitchen"] with roomName "Kitchen" give
            // findindex 2, so the Kitchen datum is passed.
            roomNameViewModel.init(
                roomName,
                deviceRoomList?.get(0)?.get(findindex!!),
                this,
                deviceRoomList?.get(0)!!
            )
            roomNameViewModel.getRoomNameTask()?.observe(requireActivity(), object : Observer<String> {
                override fun onChanged(result: String?) {
                    dialog.dismiss()
                    if (result!! == "Success") {
                        restoreVariable()
                        deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
                    } else {
                        CommonFunc.errorpopup(
                            activity, "",
                            result
                        )
                    }
                }
            })
        }
    }
    /*submit parameter is room name ends*/

    /*Removing the device DSN from other Rooms when new room is created or update start*/
    fun removeDeviceFromOtherRooms(deviceRoomList: Array<AylaDatum>?, roomName: String) {
        // Guards the refetch so that only the first reply triggers it, whether that reply is a
        // success or an error, even when several datums are updated.
        var flag = true
        // Stays true only when no datum holds the DSN. In that case nothing is updated and the
        // refetch runs at once.
        var iNewRoom = true
        for (datum in deviceRoomList!!) {
            var value = datum.value
            var key = datum.key
            Log.e("Room_Setup ", "DSN " + DeviceHomeActivity._deviceDSN)
            // This is a substring match, so any datum whose value contains the DSN text is
            // rewritten.
            if (datum.value.toString().contains(DeviceHomeActivity._deviceDSN.toString())) {
                Log.e("Room_Setup ", "request (removeDevice) key " + key)
                Log.e("Room_Setup ", "request (removeDevice) value  " + value)
                // ",DSN" is removed first, then any bare DSN. With DSN D9, "A1,D9,B2" becomes
                // "A1,B2", and "D9,B2" becomes ",B2". The count step in fetchAylaDatum strips that
                // leading comma.
                AylaNetworks.sharedInstance().getSessionManager("WiserSession").updateDatum(
                    datum.key,
                    value.replace("," + DeviceHomeActivity._deviceDSN.toString(), "")
                        .replace(DeviceHomeActivity._deviceDSN.toString(), ""),
                    object :
                        Response.Listener<AylaDatum> {
                        override fun onResponse(response: AylaDatum?) {
                            Log.e("Room_Setup ", "response (removeDevice) key   " + response?.key)
                            // Updates run asynchronously. When several rooms held the DSN, the
                            // later replies can arrive after this refetch has started.
                            if (flag) {
                                Log.e("Room_Setup ", "flag roomname   " + roomName)
                                flag = false
                                fetchAylaDatum(roomName)
                            }
                        }
                    },
                    object : ErrorListener {
                        override fun onErrorResponse(error: AylaError) {
                            Log.e("Room_Setup ", "response (removeDevice) error   " + error.toString())
                            if (flag) {
                                flag = false
                                fetchAylaDatum(roomName)
                            }
                        }
                    })
                iNewRoom = false
            }
        }
        if (iNewRoom) {
            Log.e("Room_Setup ", "flag1 roomname   " + roomName)
            fetchAylaDatum(roomName)
        }
    }
    /*Removing the device DSN from other Rooms when new room is created or update ends*/

    /*find the index value of the Ayla datum for room name starts*/
    private fun findIndexAylaDatum(datums: Array<AylaDatum>?, roomName: String) {
        // Compares each key, with underscores turned into spaces, to roomName and stops at the
        // first match. findindex ends at that match's position, or at the array size if none
        // match.
        for (datum in datums!!) {
            if (datum.key.replace("_", " ") == roomName) {
                break
            }
            findindex = findindex?.plus(1)
        }
    }
    /*find the index value of the Ayla datum for room name ends*/

    /*Restoring variable starts*/
    fun restoreVariable() {
        // Clears the selection and room-order state kept on the SingleAdapter companion. This runs
        // before navigating on success and when typing overrides a selection.
        SingleAdapter.roomIndex = -1
        SingleAdapter.roomNameFlag = false
        SingleAdapter.isRoomOrderAvail = false
    }
    /*Restoring variable ends*/

    /*While TextChanged in the editbox starts*/
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null && s.length == 0) {
            btnSubmit?.alpha = 0.5f
        } else {
            btnSubmit?.alpha = 1f
        }
    }
    /*While TextChanged in the editbox ends*/

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}

private const val TAG = "RoomNameFragment"
