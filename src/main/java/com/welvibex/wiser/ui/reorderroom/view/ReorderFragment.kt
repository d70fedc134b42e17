/*
 * Shows the room list in a drag-to-reorder RecyclerView. On attach it requires the host activity
 * to implement ReorderRoom, and once the view is inflated it notifies that host. initView clears
 * the adapter's shared roomOrder, takes the activity-scoped ReorderViewModel, starts its load
 * through init and observes the returned LiveData. Each emission runs renderingUI, which builds a
 * new layout manager, adapter and ItemTouchHelper. Drags are started through onStartDrag, which
 * forwards to the touchHelper built by the latest renderingUI.
 */
package com.welvibex.wiser.ui.reorderroom.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.reorderroom.listener.ItemMoveCallbackListener
import com.welvibex.wiser.ui.reorderroom.listener.OnStartDragListener
import com.welvibex.wiser.ui.reorderroom.listener.ReorderRoom
import com.welvibex.wiser.ui.reorderroom.viewmodel.ReorderViewModel

class ReorderFragment : Fragment(), OnStartDragListener {
    /**
     * Set only in onAttach; a host that does not implement ReorderRoom makes onAttach throw
     * instead, with the context's string as the message.
     */
    var reorderRoom: ReorderRoom? = null
    private var rootView: View? = null
    private var recyclerview_rearrange: RecyclerView? = null
    /**
     * Obtained with requireActivity() as scope, so every fragment of the same activity gets this
     * same instance.
     */
    internal lateinit var reorderViewModel: ReorderViewModel
    lateinit var adapter: ReorderAdapter
    /**
     * Replaced on every renderingUI call; onStartDrag always uses the current one.
     */
    lateinit var touchHelper: ItemTouchHelper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReorderRoom) {
            reorderRoom = context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.layout_list_rearrange_room, container, false)
        // The views are set up before the host is notified.
        initView(rootView)
        // Notify the host activity
        reorderRoom?.onCallreorderroom()
        return rootView
    }

    private fun initView(rootView: View?) {
        // A new reorder starts with no move, so "Done" without one does not resend an old order.
        ReorderAdapter.roomOrder = null
        recyclerview_rearrange = rootView?.findViewById(R.id.recyclerview_rearrange)
        //Getting reference to viewmodel
        reorderViewModel = ViewModelProviders.of(requireActivity()).get(ReorderViewModel::class.java)
        // init must run before the observe below, because getRoomOrderTask only returns the
        // LiveData that init has just stored.
        reorderViewModel!!.init(activity)

        // The activity is the lifecycle owner here, not the fragment; a null roomList still
        // reaches renderingUI and leaves the adapter without rows.
        reorderViewModel?.getRoomOrderTask()?.observe(requireActivity(), Observer { roomList ->
            renderingUI(roomList)
        })

    }

    private fun renderingUI(roomList: java.util.ArrayList<String>?) {
        //Finding and setting adapter to the Room list RecylerView
        recyclerview_rearrange?.setLayoutManager(LinearLayoutManager(requireActivity()))
        // A new adapter is built for every emission and receives this fragment, which implements
        // OnStartDragListener.
        adapter = ReorderAdapter(this)
        if (roomList != null) {
            adapter?.setUsers(roomList)
        }
        // The callback wraps the adapter, so drag moves are applied to it.
        val callback: ItemTouchHelper.Callback = ItemMoveCallbackListener(adapter)

        touchHelper = ItemTouchHelper(callback)

        touchHelper?.attachToRecyclerView(recyclerview_rearrange)

        recyclerview_rearrange?.adapter = adapter
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // touchHelper is lateinit, so a call to this method before the first renderingUI would
        // throw instead of starting a drag.
        touchHelper?.startDrag(viewHolder)
    }
}
