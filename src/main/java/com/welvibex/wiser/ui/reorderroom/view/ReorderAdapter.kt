/*
 * Lists room keys with a drag handle on each row and keeps the dragged order as a comma-joined
 * string. Touching a row's handle asks startDragListener to begin the drag.
 * ItemMoveCallbackListener then calls onRowMoved, which moves the item in users, stores the new
 * order in the shared roomOrder and tells RecyclerView that the row moved. Other code reads that
 * order through roomOrderText.
 */
package com.welvibex.wiser.ui.reorderroom.view

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.reorderroom.listener.ItemMoveCallbackListener
import com.welvibex.wiser.ui.reorderroom.listener.OnStartDragListener
import java.util.Collections

class ReorderAdapter(private val startDragListener: OnStartDragListener) :
    RecyclerView.Adapter<ReorderAdapter.MyViewHolder>(),ItemMoveCallbackListener.Listener{
    /**
     * Shared by every adapter. roomOrder stays null until the first move, and until then
     * roomOrderText returns the text "null".
     */
    companion object {
        var roomOrder : String?=null
        val roomOrderText: String
            get() = roomOrder.toString()

    }
    private val users: MutableList<String> = ArrayList()

    /**
     * Appends to any rows already held and sends no change notification.
     */
    fun setUsers(newUsers: List<String>) {
        users.addAll(newUsers)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_item_rearrange_room, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Only the shown text changes: "Living_Room " is shown as "Living Room", while users keeps
        // the original key.
        holder.txtroomname.text = users[position].trim().toString().replace("_"," ")

        // The listener is set again on every bind so that it refers to the current holder; it
        // consumes every touch on the handle and starts the drag on ACTION_DOWN.
        holder.itemView.findViewById<ImageView>(R.id.imgrearrange).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startDragListener.onStartDrag(holder)
                }
                return true
            }
        })
    }

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * Shifts the item one slot at a time and keeps the others in order: moving 0 to 2 in [A, B, C]
     * gives [B, A, C] and then [B, C, A]; moving 2 to 0 gives [A, C, B] and then [C, A, B].
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(users, i, i + 1)
            }
        } else {
            for(i in fromPosition downTo toPosition + 1){
                Collections.swap(users,i,i-1)
            }
        }
        val b = StringBuilder()
        for (s in users) {
            b.append(s).append(",")
        }
        // Removes the trailing comma; a move needs at least one row, so the builder always holds
        // at least one comma here.
        b.setLength(b.length - 1)
        roomOrder= b.toString()
        notifyItemMoved(fromPosition,toPosition)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgrearrange: ImageView =
            itemView.findViewById(R.id.imgrearrange)
        var txtroomname: TextView =
            itemView.findViewById(R.id.txtroomname)

    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(text: String) {
            val textView : TextView = itemView.findViewById(R.id.txtroomname)
            textView.text = text
        }
    }

    override fun onRowSelected(itemViewHolder: ItemViewHolder) {
        Log.e("ItemViewHolder ", "text " + itemViewHolder.toString())
    }

    override fun onRowClear(itemViewHolder: ItemViewHolder) {

    }
}
