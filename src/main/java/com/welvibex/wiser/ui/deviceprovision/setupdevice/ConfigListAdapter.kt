/*
 * Shows a list of deviceConfigModel items in a RecyclerView, one config_row_layout row per item,
 * with the item's impoetName, name and icon as three texts. A tap on a row passes that row's item
 * to the listener given to the constructor. The row count is read from data.size, so the list
 * reaches the screen only as far as the adapter has been told of changes.
 */
package com.welvibex.wiser.ui.deviceprovision.setupdevice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaNetworks
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceconfig.deviceConfigModel

class ConfigListAdapter(val data: ArrayList<deviceConfigModel>, private val listener: (deviceConfigModel) -> Unit) : RecyclerView.Adapter<ConfigListAdapter.MyViewHolder>() {

    val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.config_row_layout, parent, false)

        return MyViewHolder(v)
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets texts and the
     * click listener.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var name: TextView = itemView.findViewById(R.id.tvName)
        var tvDeviceName: TextView = itemView.findViewById(R.id.tvDeviceName)
        var tvIconName: TextView = itemView.findViewById(R.id.tvIconName)

        var ll_tb: LinearLayout = itemView.findViewById(R.id.ll_tb)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = data[position].impoetName
        holder.tvDeviceName.text = data[position].name
        holder.tvIconName.text = data[position].icon
        // The item is read from data when the row is tapped, at the position this row was last
        // bound to.
        holder.itemView.setOnClickListener {
            listener(data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
