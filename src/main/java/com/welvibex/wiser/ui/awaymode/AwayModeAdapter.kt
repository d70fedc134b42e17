/*
 * Binds each AwayModeData to one row showing the device name and a switch for whether the device
 * is online. RecyclerView calls onCreateViewHolder to inflate rows and onBindViewHolder to fill
 * them, and bind indexes the shared list by position.
 */
package com.welvibex.wiser.ui.awaymode

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvibex.wiser.R

/**
 * Holds the caller's list by reference.
 */
class AwayModeAdapter(private val context: Context, private var awayModeData: MutableList<AwayModeData>) : RecyclerView.Adapter<AwayModeAdapter.SingleViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SingleViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        return SingleViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_list_awaymode_item, viewGroup, false))
    }

    override fun onBindViewHolder(singleViewHolder: SingleViewHolder, position: Int) {
        singleViewHolder.bind(awayModeData, position)
    }

    override fun getItemCount(): Int {
        return awayModeData.size
    }

    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtDeviceIconName: TextView = itemView.findViewById(R.id.txtDeviceIconName)
        private val onlineSwitch: Switch = itemView.findViewById(R.id.switch1)
        fun bind(awayModeData: MutableList<AwayModeData>, position: Int) {

            txtDeviceIconName.text = awayModeData[position].aylaDevice?.deviceName
            Log.e("switch1 ", "isChecked ${awayModeData[position].aylaDevice?.deviceName}")
            // The comparison with true leaves the switch unchecked unless the device reports
            // online.
            onlineSwitch.isChecked = awayModeData[position].aylaDevice?.isOnline == true
        }

    }

}
