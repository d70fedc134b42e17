/*
 * Shows one room's devices and lets the user rename or delete that room. Each room is a user datum
 * on the cloud session whose key is the room name with spaces as underscores and whose value is a
 * comma-separated list of DSNs. A separate "RoomOrder" datum holds the comma-separated room keys.
 * Loading reads all datums, or the local cache when offline or on error, and looks up each DSN in
 * the device manager to fill the adapter. Rename and delete then work from the rmName, listRoom
 * and listDsn values left in the fields by that load and chain their server calls so that each
 * step runs only after the previous one succeeds.
 */
package com.welvibex.wiser.ui.roommanagement.details

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaSessionManager
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.util.CommonFunc

class RoomDetailsActivity : AppCompatActivity() {

    /**
     * The raw "RN" extra, with underscores. After a rename it holds the new key. Datum keys are
     * matched against it after any spaces are turned into underscores.
     */
    var rmName: String? = null
    var txtRoomName: TextView? = null
    private var roomRecyclerView: RecyclerView? = null
    private var adapter: RoomDetailAdapter? = null
    /**
     * Looked up by the name "WiserSession" when the activity object is constructed. Every datum
     * call and device lookup here goes through it.
     */
    val sessionManager: AylaSessionManager =
        AylaNetworks.sharedInstance().getSessionManager("WiserSession")
    /**
     * Filled by the load step with one entry per DSN that the device manager returns a device for.
     * The adapter reads this same list.
     */
    var roomData: MutableList<RoomData> = ArrayList()
    /**
     * This room's comma-separated DSN value as last loaded. Rename copies it unchanged to the new
     * key.
     */
    private var listDsn: String? = null
    private var aylaDevice: AylaDevice? = null
    /**
     * Counts every comma-split part, empty ones included. For example, ",A,B" gives 3 even though
     * only two DSNs are present.
     */
    private var deviceCount: Int? = 0
    /**
     * The comma-separated room keys from the "RoomOrder" datum. Rename and delete both rewrite it.
     */
    var listRoom: String? = null
    private var btnDelete: Button? = null
    private var imgEditRoom: ImageView? = null
    private var consexpcollap: ConstraintLayout? = null
    /**
     * Built by deleteRoom as the new room order, with a comma after each kept key. The comma after
     * the last key is removed when it is sent.
     */
    var value: StringBuilder? = null
    private var index: Int? = 0
    private var isDeviceListShown: Boolean? = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_room_details)
        txtRoomName = findViewById(R.id.txtRoomName)
        roomRecyclerView = findViewById(R.id.roomRecyclerView)
        btnDelete = findViewById(R.id.btnDelete)
        imgEditRoom = findViewById(R.id.imgEditRoom)
        consexpcollap = findViewById(R.id.consexpcollap)
        val layoutManager = LinearLayoutManager(this)
        roomRecyclerView?.layoutManager = layoutManager
        // A fixed size lets RecyclerView skip re-measuring itself when its items change.
        roomRecyclerView?.setHasFixedSize(true)

        // Called before rmName is read from the intent further down. The key match happens later,
        // inside the response callback or the delayed cache task.
        fetchrooms()

        /* Button  for room delete */

        btnDelete?.setOnClickListener {
            // Deleting needs the network, so when offline the user gets the error popup instead of
            // the confirm dialog.
            if (CommonFunc.internetIsConnected(this@RoomDetailsActivity)) {
                showCustomDialogDeleteRoom()

            } else {
                CommonFunc.errorpopup(
                    this@RoomDetailsActivity, "",
                    resources.getString(R.string.Internet_issue_msg)
                )
            }

        }
        /* Button edit for room*/
        imgEditRoom?.setOnClickListener {
            Log.e("imgEditRoom ", "listDsn " + listDsn)

            Log.e("imgEditRoom ", "listroom1 " + listRoom?.replace(rmName!!, txtRoomName?.text.toString(),false))
            // Passes the name as displayed, with spaces, which the dialog shows only as a hint.
            showCustomDialog(this@RoomDetailsActivity, txtRoomName?.text.toString())

        }

        // Tapping the header toggles the device list between hidden and shown. isDeviceListShown
        // tracks whether the list is currently visible.
        consexpcollap?.setOnClickListener {

            if (isDeviceListShown == true) {
                roomRecyclerView?.visibility = View.GONE
                isDeviceListShown = false
            } else {
                roomRecyclerView?.visibility = View.VISIBLE
                isDeviceListShown = true
            }
        }



        // The extra keeps underscores: the title shows them as spaces, while rmName keeps the raw
        // value. For example, "Bed_Room" is titled "Bed Room".
        if (intent.getStringExtra("RN") != null) {
            txtRoomName?.text = intent.getStringExtra("RN").toString().replace("_", " ")
            rmName = intent.getStringExtra("RN").toString()
            Log.e("RoomDetailsActivity ", "rmName " + rmName)
        }
    }

    /* Dialog for room delete */


    private fun showCustomDialogDeleteRoom() {
        // The parent is null because AlertDialog supplies the container once the view is set on
        // the builder.
        val dialogView =
            LayoutInflater.from(this)
                .inflate(R.layout.layout_screen_delete_room_popup, null, false)
        val txtDelete: TextView = dialogView.findViewById(R.id.txtDelete)
        val txtCancel: TextView = dialogView.findViewById(R.id.txtCancel)
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.show()
        txtDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is dismissed before the delete requests start, so it is gone while
                // they run.
                alertDialog.dismiss()
                deleteRoom()
            }
        })
        txtCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
    }

    /* Redirect to home screen */

    private fun redirectHomeScreen() {

        Toast.makeText(
            this,
            "The room name has been deleted successfully",
            Toast.LENGTH_LONG
        )
            .show()
        val intent = Intent(this, HomeScreenActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the task, so the home screen becomes its only
        // activity and Back cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /* API called for 'fetchDatums' using Aylaserver */

    fun fetchrooms() {
        // Devices are resolved from the session's device manager, so a DSN only appears in the
        // list if that manager already holds the device.
        val mDeviceManager = sessionManager.deviceManager
        Log.d("RoomDetailsActivity", "fetchrooms: ")

        // When offline, no request is made. Instead, the cached datums are read after 2000 ms on
        // the main thread, by which time onCreate has finished.
        if (!CommonFunc.internetIsConnected(this@RoomDetailsActivity)) {
            Handler().postDelayed({
                restoreroomfromCache()
            }, 2000)

        } else {
            // Every datum is scanned: "RoomOrder" fills listRoom, and the datum whose key equals
            // this room's key fills listDsn and the device rows.
            sessionManager.fetchAylaDatums(
                Response.Listener {
                    for (datum in it) {
                        Log.e("RoomDetailsActivity~~ ", "response " + datum.key + " Val " + datum.value)
                            if (datum.key.equals("RoomOrder")) {
                                listRoom = datum.value
                            }
                            // With ignoreCase false the match is case-sensitive, so a datum
                            // "bed_room" does not match rmName "Bed Room".
                            if (datum.key.equals(rmName?.replace(" ", "_"),false)) {
                                listDsn = datum.value
                                // Splitting "A,,B" gives "A", "" and "B". The empty part is
                                // skipped by the isNotEmpty check below.
                                val splitDsn = listDsn?.split(",")?.toTypedArray()
                                deviceCount = splitDsn?.size
                                Log.e("RoomDetailsActivity ", "splitDsn " + deviceCount)
                                if (splitDsn != null) {
                                    for (roomDsn in splitDsn) {
                                        if (roomDsn.isNotEmpty()) {
                                            aylaDevice = mDeviceManager.deviceWithDSN(roomDsn)
                                            Log.e(
                                                "RoomDetailsActivity ", "roomDsn "
                                                        + roomDsn + " oem " + aylaDevice?.oemModel
                                            )
                                            // DSNs for which the device manager returns null are
                                            // left out, so the row count can be lower than
                                            // deviceCount.
                                            if (aylaDevice != null) {
                                                roomData.add(
                                                    RoomData(
                                                        "",
                                                        aylaDevice!!
                                                    )
                                                )
                                            }

                                        }
                                    }
                                    // A new adapter is built over the same roomData list each time
                                    // a matching datum is handled.
                                    adapter = RoomDetailAdapter(
                                        this,
                                        roomData,
                                    )
                                    roomRecyclerView?.adapter = adapter
                                    adapter?.notifyDataSetChanged()
                                }

                            }
                    }

                },
                {
                    // Any request error falls back to the cache straight away, without the offline
                    // delay.
                    restoreroomfromCache()
                    Log.e("RoomDetailsActivity", "fetchrooms error")
                })

        }
    }


    fun onBack(v: View) {

        finish()
    }

    override fun onResume() {
        super.onResume()
        index = 0
    }

    /* Dialog for edit room */

    private fun showCustomDialog(context: Context, roomName: String) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.layout_screen_edirroom_popup, null, false)
        val txtSave: TextView = dialogView.findViewById(R.id.txtSave)
        val txtCancel: TextView = dialogView.findViewById(R.id.txtCancel)
        val editText = dialogView.findViewById<EditText>(R.id.editRoom)
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        dialogBuilder.setView(dialogView)
        // The current name is only a hint, so the field starts empty and Save with nothing typed
        // hits the blank check.
        editText.hint = roomName
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.show()
        txtSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (CommonFunc.internetIsConnected(this@RoomDetailsActivity)) {
                    // Trimmed blank input is rejected. So is a name containing "_", the exact name
                    // "Others", or one that CommonFunc.specialCharVal flags. Each case shows its
                    // own toast.
                    if (editText.text.toString().trim() == "") {
                        Toast.makeText(
                                this@RoomDetailsActivity,
                                resources.getString(R.string.room_name),
                                Toast.LENGTH_LONG
                            )
                            .show()
                    } else {
                        // Typed underscores are refused because keys store spaces as "_" and the
                        // title turns every "_" back into a space.
                        if (!editText.text.toString().contains("_")) {
                            if (editText.text.toString() != "Others") {
                                when {
                                    CommonFunc.specialCharVal(editText.text.toString()) -> {
                                        Toast.makeText(
                                                this@RoomDetailsActivity,
                                                resources.getString(R.string.special_charecter_keywords) + " \'" + editText.text.toString() + "\'",
                                                Toast.LENGTH_LONG
                                            )
                                            .show()
                                    }
                                    else -> {
                                        // Spaces become underscores to form the new key. For
                                        // example, "Guest Room" becomes "Guest_Room".
                                        updateRoom(
                                            editText.text.toString().replace(" ", "_")
                                        )
                                    }
                                }
                            } else {
                                Toast.makeText(
                                        this@RoomDetailsActivity,
                                        resources.getString(R.string.reserved_keywords),
                                        Toast.LENGTH_LONG
                                    )
                                    .show()
                            }
                        } else {
                            Toast.makeText(
                                    this@RoomDetailsActivity,
                                    resources.getString(R.string.reserved_keywords),
                                    Toast.LENGTH_LONG
                                )
                                .show()
                        }
                    }
                } else {
                    alertDialog.dismiss()

                    CommonFunc.errorpopup(
                        this@RoomDetailsActivity, "",
                        resources.getString(R.string.Internet_issue_msg)
                    )
                }

                // This runs after every branch, so each Save tap closes the dialog, even after a
                // validation toast.
                alertDialog.dismiss()
            }
        })
        txtCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
    }

    /* Renames the room: creates a datum under the new name, updates 'RoomOrder',
     * then removes the old name key using 'deleteDatum' */

    private fun updateRoom(roomName: String) {
        Log.e("RoomDetails  ", "Edit Room1 " + roomName)

        Log.e("RoomDetails  ", "Edit Room2 " + listDsn)
        Log.e("RoomDetails  ", "Edit Room3 " + rmName)
        Log.e("RoomDetails  ", "Edit Room4 " + listRoom)

        // The room order is passed through CommonFunc.removeDuplicateVal before the new order is
        // built from it.
        listRoom = CommonFunc.removeDuplicateVal(listRoom.toString())
        Log.e("RoomDetails  ", "Edit Room5 " + listRoom)


        // The new key is created first. If that fails, for example because the name is taken,
        // RoomOrder and the old key are left untouched and only a toast is shown.
        sessionManager.createDatum(
            roomName,
            listDsn,
            Response.Listener {
                Log.e("Room_Setup ", "response room name(createRoom) " + it.key)

                // Only the entry equal to the old key is swapped. For example, "Kitchen,Bed_Room"
                // with rmName "Bed Room" and new name "Guest_Room" becomes "Kitchen,Guest_Room".
                val onRoomSortListing = listRoom?.split(",")
                    ?.joinToString(",") { if (it == rmName?.replace(" ", "_")) roomName else it }
                // Runs only after the create succeeds. It replaces the whole RoomOrder value with
                // the list that has the new key swapped in.
                sessionManager.updateDatum("RoomOrder", onRoomSortListing,
                    Response.Listener { datum2 ->
                        Log.e(
                            "Room_Setup ",
                            " If reorder key is already available "
                        )

                        // The title shows the new key with spaces in place of underscores.
                        txtRoomName?.text = roomName.replace("_", " ")
                        Toast
                            .makeText(
                                this@RoomDetailsActivity,
                                resources.getString(R.string.SuccessRoomNameChange),
                                Toast.LENGTH_LONG
                            )
                            .show()


                        // The old key is removed only once RoomOrder names the new key. If this
                        // delete fails, the failure is only logged and both keys remain.
                        sessionManager.deleteDatum(
                            rmName?.replace(
                                " ",
                                "_"
                            ).toString(),
                            Response.Listener { emptyResponse ->

                            },
                            ErrorListener {
                                Log.e(
                                    "Room_Setup ",
                                    " If reorder key is already available error " + it.toString()
                                )
                            })
                        // The screen now stands for the new key, so a further rename or a delete
                        // acts on it.
                        rmName = roomName
                        listRoom = onRoomSortListing
                    },
                    ErrorListener {
                        Log.e(
                            "Room_Setup ",
                            " If reorder key is already available error " + it.toString()
                        )
                    })

            },
            ErrorListener { error ->
                Log.e("Room_Setup ", "createRoom error  " + error.toString())
                // The error text is matched by substring to choose a message: the name is taken,
                // there is no network, or the name is otherwise invalid.
                if (error.toString().contains("has already been taken")) {

                    Toast.makeText(
                            this@RoomDetailsActivity,
                            resources.getString(R.string.txt_room_already),
                            Toast.LENGTH_LONG
                        )
                        .show()
                } else if (error.toString().contains("No address associated with hostname")) {
                    Toast
                        .makeText(
                            this@RoomDetailsActivity,
                            resources.getString((R.string.Internet_issue_msg)),
                            Toast.LENGTH_LONG
                        )
                        .show()
                } else {
                    Toast.makeText(
                            this@RoomDetailsActivity,
                            "The room name is invalid",
                            Toast.LENGTH_LONG
                        )
                        .show()
                }
            })


    }

    /*api to delete rooms from server*/
    fun deleteRoom() {


        // Rebuilt on each call from the room order with this room's key left out.
        value = StringBuilder()

        // With order "Kitchen,Bed_Room,Den" and rmName "Bed Room", value becomes "Kitchen,Den,",
        // which is sent as "Kitchen,Den".
        val listRm = CommonFunc.removeDuplicateVal(listRoom.toString()).split(",")
        // Exceptions thrown while building the list or starting the request are logged here.
        // Failures reported later arrive in the ErrorListeners instead.
        try {
            for (rm in listRm) {
                Log.e("RoomAvail ", " rm " + rm)
                // Blank entries, such as those produced by a doubled comma, are not carried into
                // the new order.
                if (rm.trim() != "") {
                    if (rm != rmName?.replace(" ", "_")) {
                        value?.append(rm)
                        value?.append(",")
                    }
                }
            }
            Log.e("btnDelete ", "values " + value?.removeSuffix(","))
            // The room's own datum is deleted first. RoomOrder changes only after that succeeds,
            // so a failed delete leaves the order as it was.
            sessionManager.deleteDatum(
                rmName?.replace(
                    " ",
                    "_"
                ).toString(),
                Response.Listener { emptyResponse ->
                    val isEmpty = value!!.trim() == ""
                    // When no other room remains, RoomOrder is deleted instead of being set to an
                    // empty value.
                    if (!isEmpty && value != null) {
                        sessionManager.updateDatum("RoomOrder",
                            value?.removeSuffix(",").toString(),
                            Response.Listener { datum2 ->
                                Log.e(
                                    "RoomDetailsActivity ",
                                    "deleted "
                                )
                                Toast.makeText(
                                        this,
                                        resources.getString(R.string.txt_deleteroom_success),
                                        Toast.LENGTH_LONG
                                    )
                                    .show()
                                // The screen closes only after both the room delete and the order
                                // rewrite succeed. On a rewrite error it stays open.
                                finish()


                            },
                            ErrorListener {
                                Log.e(
                                    "RoomDetailsActivity ",
                                    "response (removeDevice) error   " + it.toString()
                                )
                            })


                    }else{
                        sessionManager.deleteDatum(
                            "RoomOrder",
                            Response.Listener { emptyResponse ->
                                finish()
                                Toast.makeText(
                                    this,
                                    resources.getString(R.string.txt_deleteroom_success),
                                    Toast.LENGTH_LONG
                                )
                                    .show()


                            },
                            ErrorListener {
                                Log.e(
                                    "RoomDetailsActivity ",
                                    "response (removeDevice) error   " + it.toString()
                                )
                            })

                    }

                },
                ErrorListener {
                    Log.e("RoomDetailsActivity ", "response (removeDevice) error   " + it.toString())
                    // Only a no-network error gets a popup. Other failures of the room delete are
                    // only logged.
                    if (it.toString().contains("No address associated with hostname")) {
                        CommonFunc.errorpopup(
                            this@RoomDetailsActivity, "",
                            resources.getString(R.string.Internet_issue_msg)
                        )
                    }
                })

        } catch (e: Exception) {
            Log.e("RoomDetailsActivity ", "unable to fetch romm " + e.toString())

        }

    }

    /* Loads the room's devices from the locally cached datums */
    private fun restoreroomfromCache() {

        val mDeviceManager = sessionManager.deviceManager

        val gson = Gson()
        // This local lookup by the same session name shadows the field for the cache read below.
        val sessionManager =
            AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        // Reads the JSON stored under CommonFunc.ROOM_USER_METADATA and parses it with Gson into
        // an array of datums.
        val data = AylaCache(sessionManager).getData(CommonFunc.ROOM_USER_METADATA)
        val datumBeanArray = gson.fromJson(data, Array<AylaDatum>::class.java)


        for (datum in datumBeanArray) {
            if (datum.key.equals("RoomOrder")) {
                listRoom = datum.value
            }
            // Applies the same key match and device lookup as fetchrooms, using plain equals,
            // which is also case-sensitive.
            if (datum.key.equals(rmName?.replace(" ", "_"))) {
                listDsn = datum.value
                val splitDsn = listDsn?.split(",")?.toTypedArray()
                deviceCount = splitDsn?.size
                if (splitDsn != null) {
                    for (roomDsn in splitDsn) {
                        if (roomDsn.isNotEmpty()) {
                            aylaDevice = mDeviceManager.deviceWithDSN(roomDsn)

                            if (aylaDevice != null) {

                                roomData.add(
                                    RoomData(
                                        "",
                                        aylaDevice!!
                                    )
                                )
                            }

                        }
                    }
                    adapter = RoomDetailAdapter(
                        this,
                        roomData,

                        )
                    roomRecyclerView?.adapter = adapter
                    adapter?.notifyDataSetChanged()
                }
            }


        }

    }
}

private const val TAG = "RoomDetailsActivity"
