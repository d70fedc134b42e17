/*
 * Holds one row of the schedule list. Its click handler copies the row's device and schedule into
 * static fields of DeviceControlActivity and ManageScheduleAdapter, then opens
 * CreateorUpdateSchedule.
 */
package com.welvibex.wiser.ui.schedule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaSchedule
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.schedule.manageschedule.ManageScheduleAdapter
import com.welvibex.wiser.ui.schedule.modifyschedule.CreateorUpdateSchedule

class ScheduleViewHolder(itemView: View, activity: Activity?) :
    RecyclerView.ViewHolder(itemView) {
    var txtSchedulename: TextView = itemView.findViewById<TextView>(R.id.txtSchedulename)
    var aylaSchedule: AylaSchedule? = null
    var device: AylaDevice? = null

    init {
        // The device and schedule are read when the row is tapped, so whatever values were set
        // last are passed on.
        itemView.setOnClickListener(View.OnClickListener {
            DeviceControlActivity.aylaDevice = device
            ManageScheduleAdapter.aylaSchedule = aylaSchedule
            val intent = Intent(activity, CreateorUpdateSchedule::class.java)
            // With a null activity nothing opens, but the static fields are still overwritten.
            activity?.startActivity(intent)
        })
    }
}
