/*
 * Lists the user's rooms in the order stored in the "RoomOrder" datum, each with its number of
 * devices, and opens the create-room screen from the add icon. Each onResume reloads: it clears
 * the shared datum array, shows a progress dialog and observes the datum task of
 * FetchDeviceRoomViewModel. For each key named in RoomOrder that also exists as a datum, the
 * observer adds the key with spaces for underscores to roomNameList and its count of non-blank
 * DSNs to deviceCountList. It then builds a new RoomsAdapter over both lists.
 * SingleAdapter.isRoomOrderAvail records whether a RoomOrder datum was seen.
 */
package com.welvibex.wiser.ui.roommanagement.list

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aylanetworks.aylasdk.AylaDatum
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicedetails.FetchDeviceRoomViewModel
import com.welvibex.wiser.ui.deviceprovision.setuproom.SingleAdapter
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.roommanagement.create.CreateRoomActivity
import com.welvibex.wiser.util.CommonFunc

class RoomListActivity : AppCompatActivity() {
    private var roomRecyclerView: RecyclerView? = null
    private var txtNoRoom: TextView? = null
    private var img_add_room: ImageView? = null
    var adapter: RoomsAdapter? = null
    var roomNameList: ArrayList<String>? = null
    var deviceCountList: ArrayList<String>? = null
    /**
     * Each datum array delivered to the observer is appended here.
     */
    var deviceRoomList: ArrayList<Array<AylaDatum>>? = null
    internal lateinit var fetchRoomViewModel: FetchDeviceRoomViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (supportActionBar != null) supportActionBar!!.hide()
        setContentView(R.layout.layout_screen_room_listing)
        initViews()
    }

    private fun initViews() {
        roomRecyclerView = findViewById(R.id.roomRecyclerView)
        txtNoRoom = findViewById(R.id.txtNoRoom)
        img_add_room = findViewById(R.id.img_add_room)
        val mLayoutManager = LinearLayoutManager(this)
        roomRecyclerView?.layoutManager = mLayoutManager
        val dividerItemDecoration = DividerItemDecoration(this, mLayoutManager.orientation)
        roomRecyclerView?.addItemDecoration(dividerItemDecoration)
        roomRecyclerView?.setHasFixedSize(true)
        img_add_room?.setOnClickListener {
            val intent = Intent(this, CreateRoomActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        arrayAylaDatum = null
        // INVISIBLE hides the add icon but keeps its layout space, so the header does not shift
        // when the network state changes.
        if (CommonFunc.isInternetWorking(this)) img_add_room?.visibility = View.VISIBLE
        else img_add_room?.visibility = View.INVISIBLE
        // Reset before each load. The observer sets it to true only if a RoomOrder datum arrives.
        SingleAdapter.isRoomOrderAvail = false
        fetchAylaDatum("")
    }

    fun fetchAylaDatum(roomName: String) {
        val progress = ProgressDialogAyla()
        progress.show(this)
        // The lists are recreated on every call, so a reload replaces the rows instead of adding
        // to them.
        deviceRoomList = ArrayList()
        roomNameList = ArrayList()
        deviceCountList = ArrayList()
        // ViewModelProviders.of(this) returns the same ViewModel instance for this activity on
        // every call.
        fetchRoomViewModel = ViewModelProviders.of(this).get(FetchDeviceRoomViewModel::class.java)
        fetchRoomViewModel.init("", this)
        fetchRoomViewModel.getAylaDatumTask()?.observe(this, Observer { datum ->
            progress.dismiss()
            // Stored in the companion object, so the latest result outlives this activity
            // instance.
            arrayAylaDatum = datum
            deviceRoomList?.add(datum)
            var roomOrderList: Array<String>? = null
            for (d in datum) {
                Log.e("RoomFunctionality ~~~ ", "All RoomOrder key : " + d.key + "   Value : " + d.value)
                if (d.key == "RoomOrder") {
                    Log.e("RoomFunctionality ~", "RoomOrder " + d.value)
                    SingleAdapter.isRoomOrderAvail = true
                    roomOrderList = d.value.split(",").toTypedArray()
                }
            }
            // RoomOrder alone decides which rooms appear and in what order. A room datum whose key
            // is not named there is not listed.
            if (roomOrderList != null) {
                for (roomName in roomOrderList!!) {
                    for (d1 in datum) {
                        try {
                            // A RoomOrder entry with no matching datum is skipped, and the
                            // "RoomOrder" datum itself never becomes a row.
                            if (d1.key != "RoomOrder" && roomName == d1.key) {
                                roomNameList?.add(roomName.replace("_", " "))
                                Log.d("RoomListActivity", "fetchAylaDatum: roomName :$roomName   ~~d1.value :"+d1.value)
                                var deviceCount = 0
                                // For ",A,,B", the leading comma is removed, giving "A", "" and
                                // "B". The blank part is not counted, so the count is 2.
                                val dsns = d1.value.removePrefix(",").split(",").toTypedArray()
                                Log.d("RoomListActivity", "fetchAylaDatum: roomName after :$roomName   ~~splitdevicecount :$dsns")

                                for (dsn in dsns) {
                                    Log.e("RoomListActivity", "datum $dsn")
                                    if (dsn.trim().isNotEmpty()) deviceCount++
                                }
                                // Kept at the same index as roomNameList, so the adapter pairs each
                                // name with its count by position.
                                deviceCountList?.add("" + deviceCount)
                                Log.e("DeviceCount ", "datum " + d1.value.replace(",,", "").removePrefix(",") + " roomName: " + roomName + " count : " + deviceCount)
                                // Stops at the first datum with this key, so each RoomOrder entry
                                // adds at most one row.
                                break
                            }
                        } catch (e: Exception) {
                            // a malformed entry is skipped and the search goes on
                        }
                    }
                }
            }
            // The empty-state text follows every result, so it comes back once the last room is
            // deleted.
            txtNoRoom?.visibility = if (roomNameList?.size != 0) View.GONE else View.VISIBLE
            // The !! checks hold because both lists were created at the start of this call.
            adapter = RoomsAdapter(this, roomNameList!!, deviceCountList!!)
            roomRecyclerView?.adapter = adapter
        })
    }

    fun onBack(v: View) {
        finish()
    }

    companion object {
        /**
         * Static fields live as long as the process and are shared by every instance of this
         * activity.
         */
        var arrayAylaDatum: Array<AylaDatum>? = null
        var roomName: String =""
    }
}

private const val TAG = "RoomListActivity"
