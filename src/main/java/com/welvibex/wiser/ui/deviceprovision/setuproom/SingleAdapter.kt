/*
 * Shows a list of rooms with their device counts and marks one chosen row with a tick. Binding
 * reads each room name and count by position. The holder shows the tick only on the row whose
 * adapter position equals checkedPosition. A click stores the row's index in the companion fields,
 * broadcasts an "ON_SELECT" intent, redraws the previously checked row and moves checkedPosition.
 * getSelected returns the checked room's name, or null when checkedPosition is -1.
 */
package com.welvibex.wiser.ui.deviceprovision.setuproom

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R

/**
 * Lists rooms with a device count each. deviceCounts is read by the same index as the room list, so
 * it must be at least as long or binding throws IndexOutOfBoundsException.
 */
class SingleAdapter(
    val context: Context,
    private val roomNames: ArrayList<String>,
    private val deviceCounts: ArrayList<String>
) : RecyclerView.Adapter<SingleAdapter.SingleViewHolder>() {
    /**
     * Index of the ticked row, with -1 meaning none. It starts at 0, so the first row is ticked
     * and getSelected returns the first room before any click.
     */
    private var checkedPosition = 0
    /**
     * These fields are shared by every adapter instance and can be read without a reference to
     * one. A click sets roomIndex and roomNameFlag.
     */
    companion object {
        var roomNameFlag : Boolean? = false
        var roomIndex : Int? = -1
        var isRoomOrderAvail : Boolean? = false
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_single_room_item, viewGroup, false)
        return SingleViewHolder(view)
    }

    override fun onBindViewHolder(singleViewHolder: SingleViewHolder, i: Int) {
        val roomName = roomNames[i].toString()
        val deviceCount: String = deviceCounts[i]

        singleViewHolder.bind(roomName, i, deviceCount)
    }

    override fun getItemCount(): Int {
        return roomNames.size
    }

    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtRoomname: TextView = itemView.findViewById(R.id.txtRoomname)
        private val txtDevices: TextView = itemView.findViewById(R.id.txtDevices)
        val imgTick: ImageView = itemView.findViewById(R.id.imgTick)

        fun bind(room: String, position: Int, count: String) {
            if (checkedPosition == -1) {
                imgTick.setVisibility(View.GONE)
            } else {
                // The check compares against adapterPosition rather than the bound index, so the
                // tick follows the row's current position in the adapter.
                if (checkedPosition == adapterPosition) {
                    imgTick.setVisibility(View.VISIBLE)
                } else {
                    imgTick.setVisibility(View.GONE)
                }
            }
            txtRoomname.text = room
            // With count "3", this gives "3" and a space, followed by the Devices string resource.
            txtDevices.text = count + "" + ' ' + context.resources.getString(R.string.Devices)
            itemView.setOnClickListener {
                // roomIndex takes the index captured when the row was bound, while checkedPosition
                // below takes adapterPosition.
                roomIndex = position
                roomNameFlag = true
                // The tick is shown directly so it appears at once, without waiting for a rebind
                // of this row.
                imgTick.setVisibility(View.VISIBLE)
                val intent = Intent("ON_SELECT")
                intent.putExtra("DATA", "select")
                context.sendBroadcast(intent)
                // The old row is notified before checkedPosition is overwritten so that its rebind
                // hides its tick. For example, clicking row 2 while row 0 is checked redraws row 0
                // and then sets checkedPosition to 2. Clicking the already-checked row only
                // repeats the broadcast.
                if (checkedPosition != adapterPosition) {
                    notifyItemChanged(checkedPosition)
                    checkedPosition = adapterPosition
                }
            }
        }
    }

    fun getSelected(): String? {
        if (checkedPosition != -1) {
            return roomNames[checkedPosition].toString()
        }
        return null
    }
}
