/*
 * Lists rooms with their device counts and ticks one of them, so a device's room can be picked.
 * The tick starts on the row whose name equals roomNameOld and then follows taps. Taps also update
 * the companion fields and send an "ON_SELECT" broadcast. getSelected reports the ticked room
 * name, or null.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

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

/**
 * Room list with one tick. Both lists are indexed by the same position, so deviceCounts must be at
 * least as long as roomNames.
 */
class DeviceRoomAdapter(private val context: Context, var roomNameOld :  String, private val roomNames: ArrayList<String>,
                        private val deviceCounts: ArrayList<String>
):
  RecyclerView.Adapter<DeviceRoomAdapter.SingleViewHolder>() {

    /**
     * Starts at -1 (no room) and follows the preselected room and each tap.
     */
    private var checkedPosition = -1
    /**
     * Row preselected by roomNameOld. A tap on another row refreshes it so its tick clears, but
     * taps never change this value.
     */
    var oldLocalPosition = 0

    /**
     * Companion fields are static, so they outlive this adapter. roomIndex holds the last
     * preselected or tapped position, and roomNameFlag becomes true after either.
     */
    companion object {
        var roomNameFlag: Boolean? = false
        var roomIndex: Int? = -1
        var isRoomOrderAvail:Boolean?=false
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): DeviceRoomAdapter.SingleViewHolder {
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.layout_single_room_item, viewGroup, false)
        return SingleViewHolder(view)
    }

    override fun onBindViewHolder(singleViewHolder: DeviceRoomAdapter.SingleViewHolder, position: Int) {
        singleViewHolder.bind(roomNames.get(position).toString(),position,deviceCounts.get(position))

    }

    override fun getItemCount(): Int {
        return roomNames.size
    }

  inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val txtRoomname: TextView= itemView.findViewById(R.id.txtRoomname)
      private val txtDevices: TextView= itemView.findViewById(R.id.txtDevices)
      private val imgTick:ImageView=itemView.findViewById(R.id.imgTick)
        fun bind(room: String, position: Int, count: String) {
            imgTick.visibility=View.INVISIBLE
            // roomNameOld is cleared after the first match; when the row is bound again its tick
            // comes from checkedPosition below.
            if(roomNameOld==room){
                Log.d("TAG", "~~bind: roomNameFlag :"+ roomNameFlag)
                imgTick.visibility=View.VISIBLE
                oldLocalPosition=position
                roomNameOld=""
                roomIndex = position
                roomNameFlag = true
                checkedPosition = position
            }
            else {
                if (checkedPosition == -1) {
                    imgTick.visibility = View.INVISIBLE
                } else {
                    // adapterPosition is the holder's current place in the list, while the click
                    // handler uses the position captured at bind time.
                    if (checkedPosition == this.adapterPosition) {
                        imgTick.visibility = View.VISIBLE
                    } else {
                        imgTick.visibility = View.INVISIBLE
                    }

                }
                // Once a typed name has dropped the list selection, every row binds without a tick.
                if (roomNameFlag != true) imgTick.visibility = View.INVISIBLE

            }
            // The count string is followed by a space and the Devices text, for example "3
            // Devices".
            txtRoomname.text=room
            txtDevices.text=count+" "+context.resources.getString(R.string.Devices)

          itemView.setOnClickListener(object:View.OnClickListener{
              override fun onClick(view: View?) {

                  Log.d("TAG", "bind: oldLocalPosition :"+oldLocalPosition+" position :"+position)
                  // Example: with row 2 preselected, a tap on row 4 refreshes row 2, shows the
                  // tick on row 4 and moves checkedPosition from 2 to 4. Row 2 then rebinds
                  // without a tick because roomNameOld is already empty.
                  if(oldLocalPosition!=position)
                  {
                      notifyItemChanged(oldLocalPosition)

                  }
                  roomNameOld=""
                  roomIndex = position
                  roomNameFlag = true
                  imgTick.visibility = View.VISIBLE
                  val intent = Intent("ON_SELECT")
                  intent.putExtra("DATA", "select")
                  context.sendBroadcast(intent)


                  if (checkedPosition != adapterPosition) {
                      notifyItemChanged(checkedPosition)
                      checkedPosition = adapterPosition
                  }




              }

          })
        }


    }

    /**
     * Returns the name at checkedPosition, or null before any preselection or tap.
     */
    fun getSelected(): String? {
        return if (checkedPosition != -1) {
            roomNames.get(checkedPosition).toString()
        } else null
    }


}
