/*
 * Shows a list of rooms in a RecyclerView, one row for each entry of two parallel string lists,
 * where the room name and its device count share an index. Each row shows the name and a count
 * with a singular or plural label. Tapping a row opens RoomDetailsActivity with that room's name.
 * getItemCount follows roomNames only, so deviceCounts must be at least as long.
 */
package com.welvibex.wiser.ui.roommanagement.list

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.roommanagement.details.RoomDetailsActivity

import java.util.ArrayList

class RoomsAdapter(val context: Context, private var roomNames: ArrayList<String>, private var deviceCounts: ArrayList<String>) : RecyclerView.Adapter<RoomsAdapter.SingleViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleViewHolder {
        return SingleViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_list_room_item, viewGroup, false))
    }

    override fun onBindViewHolder(singleViewHolder: SingleViewHolder, position: Int) {
        // Any exception while reading the lists or binding, such as deviceCounts being shorter
        // than roomNames, is caught here, and bind is then not called for that row.
        try {

            val room_name = roomNames[position].toString()


            val devicesize = deviceCounts[position]
            singleViewHolder.bind(room_name, position, devicesize)





        } catch (e: Exception) {

        }

    }

    override fun getItemCount(): Int {
        return roomNames.size
    }

    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val txtRoomname: TextView = itemView.findViewById<TextView>(R.id.txtRoomname)
        private val txtDevices: TextView = itemView.findViewById<TextView>(R.id.txtDevices)
        private val imgTick: ImageView = itemView.findViewById<ImageView>(R.id.imgTick)


        fun bind(room: String, position: Int, count: String) {


            txtRoomname.text = room

            // Counts are compared as text: "0" and "1" take the singular string, and any other
            // value, such as "2" or "10", takes the plural one.
            if (count == "0" || count== "1"){
                txtDevices.text = "$count "+context.resources.getString(R.string.Device)

            }
            else{
                txtDevices.text = "$count "+context.resources.getString(R.string.Devices)
            }


            // A new listener is set on every bind and replaces the one from the row this view
            // showed before, so a tap uses the room that is currently bound.
            itemView.setOnClickListener(object : View.OnClickListener {


                override fun onClick(view : View) {

                    Log.e("SingleViewHolder ", "room " + room)
                    val intent = Intent(context, RoomDetailsActivity::class.java)
                    // The room name travels under the key "RN", which the details activity must
                    // read.
                    intent.putExtra("RN", room)

                    context.startActivity(intent)


                }
            })




        }


    }

}
