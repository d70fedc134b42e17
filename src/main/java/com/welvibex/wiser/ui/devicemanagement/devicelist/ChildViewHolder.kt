/*
 * Holds the views of one device row. When the row is tapped, it copies the bound device and room
 * name into DeviceControlActivity's shared static fields, then starts DeviceDetailsActivity.
 * device and roomName start null and are filled by the adapter on each bind.
 */
package com.welvibex.wiser.ui.devicemanagement.devicelist

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aylanetworks.aylasdk.AylaDevice
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.DeviceDetailsActivity

private const val TAG = "ChildViewHolder"

/**
 * ChildViewHolder -- defines UI findViewById and processes the events calls
 */
class ChildViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
    /**
     * Exposes textview_name to Java as a plain field with no getter or setter.
     */
    @JvmField
    var textview_name: TextView
    var txtRoomname: TextView
    var imageview_profile: ImageView
    var device: AylaDevice?=null
    var roomName:String?=null

    init {
        Log.d("ChildViewHolder"," device : "+ device +" roomName : "+ roomName)
        this.device= device
        this.roomName= roomName
        Log.e("ChildViewHolder ","is ")
        textview_name = itemView.findViewById(R.id.textview_name)
        txtRoomname = itemView.findViewById(R.id.txtRoomname)
        imageview_profile = itemView.findViewById(R.id.imageview_profile)
        // Set once per holder; it reads this.device and this.roomName when tapped, not when
        // created, so a recycled holder uses whatever was bound last.
        itemView.setOnClickListener { view ->
            Log.e("ChildViewHolder ","is "+device?.deviceName)
            DeviceControlActivity.aylaDevice = this.device
            DeviceControlActivity.roomName=this.roomName
            // True only when the model contains the same code that gets device_dimmer_small in the
            // adapter.
            DeviceControlActivity.isfromDimmer = this.device?.oemModel?.contains("SQR226U1XXW")!!
            Log.d("ChildViewHolder","itemView "+this.roomName +" : "+DeviceControlActivity.isfromDimmer)
            val intDeviceDetails = Intent(context, DeviceDetailsActivity::class.java)
            context.startActivity(intDeviceDetails)
        }
    }
}
