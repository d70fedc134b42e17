/*
 * Shows scanned network names in a list and, when a row is tapped, opens a password dialog for
 * that network. Choosing join with a non-blank password closes the dialog and passes the name and
 * password to the hosting activity through its Wifiinfo callback. That callback comes from casting
 * the activity the first time a view holder is created, so forwarding does nothing until the list
 * has built at least one row.
 */
package com.welvibex.wiser.ui.deviceprovision.wifisetup

import android.app.AlertDialog
import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.interfaces.Wifiinfo

class DeviceNetworkAdapter(
    var context: FragmentActivity,
    var networkSSIDs: ArrayList<String>,
    var wifiManager: WifiManager
) :
    RecyclerView.Adapter<DeviceNetworkAdapter.MyViewHolder>() {

    var wifiinfo: Wifiinfo? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_select_network_list_item,
                parent,
                false
            )
        // Runs for every new holder and throws a ClassCastException if the activity does not
        // implement Wifiinfo.
        wifiinfo = context as Wifiinfo

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // A name that is empty or only whitespace is displayed as "<unknown ssid>", but the click
        // below still passes the raw stored string.
        if (networkSSIDs[position].trim().toString() != "") {
            holder.txtSSIDName.text = networkSSIDs[position]
        } else {
            holder.txtSSIDName.text = "<unknown ssid>"
        }


        holder.itemView.setOnClickListener {

            // The position is captured when the row is bound, so the listener reads whatever entry
            // sits at that index when the row is tapped.
            showCustomDialog(context, networkSSIDs[position])

        }

    }

    override fun getItemCount(): Int {
        return networkSSIDs.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtSSIDName: TextView
        var imgSecure: ImageView

        init {
            txtSSIDName = itemView.findViewById(R.id.txtSSIDName)
            imgSecure = itemView.findViewById(R.id.imgSecure)
        }
    }


    private fun showCustomDialog(context: Context, networkSSID: String) {

        val customView: View = LayoutInflater.from(context).inflate(
            R.layout.layout_screen_wifi_popup,
            null,
            false
        )

        val txtWifiName = customView.findViewById<TextView>(R.id.txt_Wifi_name)
        val txtJoin = customView.findViewById<TextView>(R.id.txtJoin)
        val txtCancel: TextView? = customView.findViewById(R.id.txtCancel)
        val editwifipwd = customView.findViewById<EditText>(R.id.editwifipwd)

        val dialogBuilder = android.app.AlertDialog.Builder(context)
        dialogBuilder.setView(customView)
        txtWifiName.text =
            context.resources.getString(R.string.EnterPasswordFor) + " " + networkSSID

        val dialog: AlertDialog = dialogBuilder.create()
        dialog.show()

        txtJoin.setOnClickListener {

            // A password of only spaces, such as "  ", shows a toast and leaves the dialog open.
            // Otherwise the untrimmed text is forwarded, so " ab " is sent with its spaces.
            if (editwifipwd.text.trim().toString() == "") {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.invalid_password),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                dialog.dismiss()
                oncallbackconnectToWifi(networkSSID, editwifipwd.text.toString())
            }


        }


        // Cancel is looked up as nullable, so a layout without it simply has no cancel action.
        txtCancel?.setOnClickListener { dialog.dismiss() }
    }


    fun oncallbackconnectToWifi(networkSSID: String, networkPassword: String) {
        Log.e("oncallbackconnectTo ", "networkSSID " + networkSSID)

        // Stays a no-op if no view holder has been created yet, because wifiinfo is only set in
        // onCreateViewHolder.
        if (wifiinfo != null)
            wifiinfo!!.onCallBackWifiinfo(networkSSID, networkPassword, "");


    }


}
