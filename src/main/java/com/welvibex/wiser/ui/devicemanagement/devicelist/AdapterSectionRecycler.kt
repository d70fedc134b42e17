/*
 * Turns a list of SectionHeader groups into a sectioned device list by overriding the create and
 * bind hooks of SectionRecyclerViewAdapter. Header rows show the header's sectionText. Device rows
 * show a name, a cleaned room label and an icon picked from the device's oemModel. Each row's
 * ChildViewHolder also receives the Child's device and raw room name, which its click handler
 * reads later.
 */
package com.welvibex.wiser.ui.devicemanagement.devicelist

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicesection.SectionRecyclerViewAdapter

private const val TAG="AdapterSectionRecycler"

class AdapterSectionRecycler(context: Context, sectionHeaderItemList: List<SectionHeader>?) :
    SectionRecyclerViewAdapter<SectionHeader, Child, SectionViewHolder, ChildViewHolder>(
        context, sectionHeaderItemList
    ) {


    /**
     * Assigned in the init block from the constructor parameter and used to inflate every header
     * and row.
     */
    var context: Context

    override fun onCreateSectionViewHolder(
        sectionViewGroup: ViewGroup,
        viewType: Int
    ): SectionViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_screen_device_header, sectionViewGroup, false)
        return SectionViewHolder(view)
    }

    override fun onCreateChildViewHolder(
        childViewGroup: ViewGroup,
        viewType: Int,
    ): ChildViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_screen_device_list_item, childViewGroup, false)
        return ChildViewHolder(view, context)
    }

    override fun onBindSectionViewHolder(
        sectionViewHolder: SectionViewHolder?,
        sectionPosition: Int,
        sectionHeader: SectionHeader?
    ) {
        sectionViewHolder?.txtHeader?.text = sectionHeader?.sectionText
    }

    override fun onBindChildViewHolder(
        childViewHolder: ChildViewHolder?,
        sectionPosition: Int, childPosition: Int, child: Child?
    ) {
        Log.d("AdapterSectionRecycler","onBindChildViewHolder: child?.roomname :"+ child?.roomname)
        childViewHolder?.textview_name?.text = child?.name
        // Trims, then turns underscores into spaces, so " Living_Room " shows as "Living Room".
        childViewHolder?.txtRoomname?.text = child?.roomname?.trim()?.replace("_"," ")
        childViewHolder?.device = child?.device
        // The holder keeps the untrimmed name, and that is what its click handler passes on.
        childViewHolder?.roomName = child?.roomname
        // A recycled row may still hold another model's image, padding or background.
        childViewHolder?.imageview_profile?.setImageDrawable(null)
        childViewHolder?.imageview_profile?.setBackgroundResource(0)
        childViewHolder?.imageview_profile?.setPadding(0, 0, 0, 0)
        // The checks run in order and the first substring match wins; only this branch sets an
        // image drawable with padding, while the others use a background resource.
        if (child?.device?.oemModel!!.contains("SQR621U1XXW")) {
            childViewHolder?.imageview_profile?.setImageResource(R.drawable.plug_in_outlet_new_small)
            childViewHolder?.imageview_profile?.setPadding(0, 12, 0, 5)
        }
        else if (child.device.oemModel!!.contains("SQR226U1XXW")) {
            childViewHolder?.imageview_profile?.setBackgroundResource(R.drawable.device_dimmer_small)
        }
        else if (child.device.oemModel!!.contains("SQR141U1XXW")) {
            childViewHolder?.imageview_profile?.setBackgroundResource(R.drawable.device_switch_small)
        } else {
            // Any model matching none of the codes above gets this icon.
            childViewHolder?.imageview_profile?.setBackgroundResource(R.drawable.device_outlet_small)
        }
    }

    init {
        this.context = context
    }
}
