/*
 * Holds the views for one device row of a room list and opens the device control screen when the
 * row is tapped. The binding code must set device and deviceIconName before a tap, because the
 * click handler reads both at tap time. A tap goes on only when the internet is connected or the
 * device has LAN mode active. It then launches only if the device's status string equals "Online",
 * handing the device over through a static field on DeviceControlActivity plus intent extras.
 */
package com.welvibex.wiser.ui.room.view

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.aylanetworks.aylasdk.AylaDevice
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.util.CommonFunc

private const val TAG = "RoomViewHolder"

class RoomViewHolder(itemView: View, activity: Activity?) : RecyclerView.ViewHolder(itemView) {
    /**
     * While this is null, a tap never launches anything, because the status check further down
     * becomes the string "null".
     */
    var device: AylaDevice ?=null
    var deviceIconName: String ?=null
    var userAvatar : ImageView
    var imgSwitch : ImageView
    var imgLoading : ImageView
    var username : TextView
    var cardView_Parent : CardView
    var imageview_profile : ImageView
    var tv_time : TextView
    var intent: Intent? = null;

    init {
        // userAvatar and imageview_profile are bound to the same view id, so both refer to one
        // ImageView.
        userAvatar  =itemView.findViewById(R.id.imageview_profile)
        imgSwitch  = itemView.findViewById(R.id.imgSwitch)
        imgLoading  = itemView.findViewById(R.id.imgLoading)
        cardView_Parent  = itemView.findViewById(R.id.cardView_Parent)
        imageview_profile  = itemView.findViewById(R.id.imageview_profile)
        username = itemView.findViewById(R.id.textview_name)
        tv_time= itemView.findViewById(R.id.tv_time)
        itemView.setOnClickListener {

            Log.e("RoomViewHolder ","item "+deviceIconName)

            // && binds tighter than ||, so a tap proceeds when online, or when offline with a
            // non-null device whose LAN mode is active.
            if (CommonFunc.internetIsConnected(activity!!)
                || device!=null && device!!.isLanModeActive()==true)
            {

                // The status is compared as text; a null device gives "null" here and fails the
                // check.
                if ((device?.getConnectionStatus()).toString().equals("Online")) {
                    // The device object itself reaches the next screen through this static field,
                    // while the intent carries only the icon name, device name and oemModel
                    // strings.
                    DeviceControlActivity.aylaDevice = device
                    intent = Intent(activity, DeviceControlActivity::class.java)
                    intent?.putExtra("iconName", deviceIconName)
                    intent?.putExtra("device", device?.getDeviceName())
                    intent?.putExtra("oemModel", device?.oemModel)
                    activity?.startActivity(intent)
                    Log.e("UserViewHolders ", "is " + username.text.toString())
                }

            }
        }
    }

}
