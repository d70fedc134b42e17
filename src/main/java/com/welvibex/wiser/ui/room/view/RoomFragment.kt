/*
 * Drives the room list screen, which is backed by a RoomViewModel scoped to the activity and
 * stored in a static field on HomeScreenActivity. On first load a progress dialog shows, and a
 * 10-second timer offers a restart if it is still open. Once the room task LiveData emits an
 * adapter, the dialog closes, the list is bound and the device list is requested. The device count
 * it then emits switches the screen between the empty prompt and the room list.
 */
package com.welvibex.wiser.ui.room.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.ui.room.viewmodel.RoomViewModel

private const val TAG = "RoomFragment"

class RoomFragment : Fragment() {
    private var txtText1: TextView? = null
    private var txtText2: TextView? = null
    private var txtText3: TextView? = null
    private var rootView: View? = null
    private var userRecyclerView: RecyclerView? = null
    private var imgAddRoom: ImageView? = null
    /**
     * Shared by the first-load show, the timeout callback and the room-task observer, which
     * dismisses it.
     */
    var dialog = ProgressDialogAyla()
    /**
     * Stays true until the room task first emits, so a later view creation in the same instance
     * skips the dialog.
     */
    var isFirstLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.layout_homepage, container, false)
        imgAddRoom = rootView?.findViewById(R.id.imgAddRoom)
        txtText1 = rootView?.findViewById(R.id.txtText1)
        txtText2 = rootView?.findViewById(R.id.txtText2)
        // The views used by UIRoomVisibility must be looked up before initView wires observers
        // that call it.
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View?) {

        if (isFirstLoad) {
            dialog!!.show(requireActivity())
            Log.d(TAG, "initView: dialog show :")
        }
        // Offer a restart if loading has not finished after 10 seconds
        Handler().postDelayed({
            // If the observer already closed the dialog, this is false and only the dismiss below
            // runs; a null activity means the fragment is detached.
            if (dialog!!.isShowing()) {
                val activity = activity
                if (activity != null) {
                    dialog!!.showRestartDialog(activity)
                }
            }
            dialog!!.dismiss()
        }, 10000)

        val adapter = RoomListAdapter(activity)

        userRecyclerView = rootView?.findViewById(R.id.recyclerview_user_list)
        userRecyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        // Scoping to requireActivity() gives every fragment of the host activity the same
        // RoomViewModel instance.
        HomeScreenActivity.roomViewModel =
            ViewModelProviders.of(
                requireActivity()
            ).get(RoomViewModel::class.java)
        // The view model receives the adapter before the room task is observed.
        HomeScreenActivity.roomViewModel.init(activity, adapter)
        // The observer is tied to the fragment's view, so a recreated view does not add another.
        HomeScreenActivity.roomViewModel.getRoomTask()?.observe(viewLifecycleOwner, Observer {
            dialog.dismiss()
            isFirstLoad = false
            Log.d(TAG, "initView: it i : $isFirstLoad  it : $it")
            userRecyclerView?.adapter = it

            // Device data is only requested after room data has arrived.
            HomeScreenActivity.roomViewModel.initDeviceList(activity)

            if (activity != null) {
                HomeScreenActivity.roomViewModel.getDeviceList()?.observe(
                    viewLifecycleOwner,
                    Observer {
                        Log.d(TAG, "initView: roomViewModel.getDeviceList : ")
                        UIRoomVisibility(it)
                    }
                )
            }
        })

        imgAddRoom?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(activity, DeviceHomeActivity::class.java)
                // Records the launch source under the key "from".
                intent.putExtra("from", "RoomFragment")
                activity?.startActivity(intent)
            }

        })
    }


    fun UIRoomVisibility(deviceCount: Int) {
        // A count of 3 shows the list and hides the prompt; 0 hides the list with GONE, freeing
        // its space, while INVISIBLE views keep theirs.
        if (deviceCount > 0) {
            imgAddRoom?.visibility = View.INVISIBLE
            txtText1?.visibility = View.INVISIBLE
            txtText2?.visibility = View.INVISIBLE
            userRecyclerView?.visibility = View.VISIBLE
        } else{
            imgAddRoom?.visibility = View.VISIBLE
            txtText1?.visibility = View.VISIBLE
            txtText2?.visibility = View.VISIBLE
            userRecyclerView?.visibility = View.GONE
        }
    }
}
