/*
 * Turns a room's devices into list rows, each showing the device name, an online or offline label
 * and a model-specific icon. The adapter keeps the list it was given and reads it by position. The
 * holder is an inner class so it can use the adapter's context for string lookups. Each bind
 * resets the icon view before choosing a drawable by substring match on the device's model code.
 */
package com.welvibex.wiser.ui.roommanagement.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R

/**
 * Holds a reference to the caller's list, so items added to it later show up once the caller calls
 * notifyDataSetChanged.
 */
class RoomDetailAdapter(
    private val context: Context,
    private var roomDataList: List<RoomData>

) : RecyclerView.Adapter<RoomDetailAdapter.SingleViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView adds the row view to its parent itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleViewHolder {
        return SingleViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_screen_singleroom_list_item,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(singleViewHolder: SingleViewHolder, i: Int) {
        // The holder gets the whole list plus the index and does the lookup itself.
        singleViewHolder.bind(roomDataList, i)
    }

    override fun getItemCount(): Int {
        return roomDataList.size
    }

    /**
     * Looks up its three views once when created, so each bind only sets their content.
     */
    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtdeviceicon_name: TextView = itemView.findViewById(R.id.txtdeviceicon_name)
        private val txtStatus: TextView = itemView.findViewById(R.id.txtStatus)
        private val imageview_profile: ImageView =
            itemView.findViewById(R.id.imageview_profile)

        fun bind(roomDataList: List<RoomData>, position: Int) {
            txtdeviceicon_name.text = roomDataList[position].aylaDevice.deviceName
            // isOnline chooses between exactly two labels, so any state other than online is shown
            // as offline.
            if (roomDataList[position].aylaDevice.isOnline) txtStatus.text =
                context.resources.getString(R.string.Online) else txtStatus.text =
                context.resources.getString(R.string.Offline)

            // A recycled row may still hold another model's image, padding or background.
            imageview_profile.setImageDrawable(null)
            // A resource id of 0 removes any background drawable.
            imageview_profile.setBackgroundResource(0)
            imageview_profile.setPadding(0, 0, 0, 0)
            // A device with no model code gets the fallback icon below.
            if (roomDataList[position].aylaDevice.oemModel?.contains("SQR621U1XXW") == true) {
                // Only this branch sets an image source and padding; the others set a background.
                imageview_profile.setImageResource(R.drawable.plug_in_outlet_new_small)
                // Padding is in pixels: 12 at the top and 5 at the bottom, which lifts the image
                // within its view.
                imageview_profile.setPadding(0, 12, 0, 5)
            } else if (roomDataList[position].aylaDevice.oemModel?.contains("SQR226U1XXW") == true) {
                // The checks run in order, so a model code that contains more than one of these
                // substrings gets the icon of the first match.
                imageview_profile.setBackgroundResource(R.drawable.device_dimmer_small)
            } else if (roomDataList[position].aylaDevice.oemModel?.contains("SQR141U1XXW") == true) {
                imageview_profile.setBackgroundResource(R.drawable.device_switch_small)
            } else {
                imageview_profile.setBackgroundResource(R.drawable.device_outlet_small)
            }
        }

    }
}
