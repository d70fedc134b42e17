/*
 * Shows a list of network SSIDs in a RecyclerView and reports the user's choice. Each row shows
 * its SSID, or "<unknown ssid>" when the name is blank, and is bolded when it equals
 * DeviceHomeActivity._targetNetworkSSIDName. Tapping a row sends a "SELECTED_NETWORK" broadcast
 * carrying the SSID. A separate password-dialog path passes the SSID and the entered password to
 * the host Activity through the Wifiinfo callback.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.interfaces.Wifiinfo

class DeviceNetworkChangeAdapter(
    var context: Activity,
    var deviceSSID: ArrayList<String>) :
    RecyclerView.Adapter<DeviceNetworkChangeAdapter.MyViewHolder>() {


    var listner: View.OnClickListener? = null
    var wifiinfo: Wifiinfo? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_select_change_network_list, parent, false)
        // The host Activity must implement Wifiinfo, or this cast throws ClassCastException.
        // Because it is assigned here, wifiinfo stays null until the first view holder has been
        // created.
        wifiinfo = context as Wifiinfo
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        Log.d("DeviceNetwork","onBindViewHolder: "+deviceSSID[position]+"    :::::::  "+DeviceHomeActivity._targetNetworkSSIDName)

        // Recycled rows may still carry the bold style of a previous item
        holder.txtSSIDName.setTypeface(null, Typeface.NORMAL)
        // The trim predicate strips any leading or trailing character at or below a space, so a
        // name made only of spaces or control characters counts as blank.
        if (deviceSSID[position].trim { it <= ' ' } != "") {

            holder.txtSSIDName.text = deviceSSID[position]

            // This is an exact, case-sensitive match against the raw SSID, so "Home" and "home "
            // do not match.
            if(DeviceHomeActivity._targetNetworkSSIDName==deviceSSID[position])
            {
                Log.d("DeviceNetwork"," bold : "+deviceSSID[position])
                holder.txtSSIDName.setTypeface(null, Typeface.BOLD)
            }
        } else {
            holder.txtSSIDName.text = "<unknown ssid>"
        }

        holder.itemView.setOnClickListener { view ->

                Log.d("TAG", "onBindViewHolder: click")
                // This is an implicit broadcast by action name, so any receiver registered for
                // "SELECTED_NETWORK" gets the SSID under the "network_name" extra.
                val intent = Intent("SELECTED_NETWORK")
                // You can also include some extra data.
                intent.putExtra("network_name", deviceSSID[position])
                context.sendBroadcast(intent)
        }



    }

    override fun getItemCount(): Int {
        return deviceSSID.size
    }

    private fun showCustomDialog(deviceSSID: String) {


        val inflater = LayoutInflater.from(context)
        val customLayout = inflater.inflate(R.layout.layout_screen_wifi_popup, null, false)
        val textWifi = customLayout.findViewById<TextView>(R.id.txt_Wifi_name)
        val txtJoin = customLayout.findViewById<TextView>(R.id.txtJoin)
        val txtCancel = customLayout.findViewById<TextView>(R.id.txtCancel)
        val editTextPassword = customLayout.findViewById<EditText>(R.id.editwifipwd)
        val dialog = AlertDialog.Builder(context)
        dialog.setView(customLayout)

        textWifi.text = context.resources.getString(R.string.EnterPasswordFor) +" " + deviceSSID
        val passwordDialog = dialog.create()
        passwordDialog.show()
        // An empty or whitespace-only password shows a toast and leaves the dialog open. Otherwise
        // the dialog closes and the untrimmed text is forwarded, so "  pw " is sent with its
        // spaces.
        txtJoin.setOnClickListener { view ->
            if (editTextPassword.getText().toString().trim { it <= ' ' } == "") {
                Toast.makeText(context, context.resources.getString(R.string.invalid_password), Toast.LENGTH_LONG).show()
            } else {
                passwordDialog.dismiss()
                oncallbackconnectToWifi(deviceSSID, editTextPassword.text.toString())
            }
        }

        txtCancel?.setOnClickListener { view ->
            passwordDialog.dismiss()
        }

    }

    /**
     * The call does nothing if no view holder has been created yet, because wifiinfo is still
     * null. The third callback argument is always an empty string.
     */
    fun oncallbackconnectToWifi(networkSSID: String, networkPassword: String) {
        Log.e("oncallbackconnectTo ", "networkSSID $networkSSID")

        if (wifiinfo != null) {
            wifiinfo!!.onCallBackWifiinfo(networkSSID, networkPassword,"")
        }
    }

    /**
     * Views are looked up once per holder, so onBindViewHolder only resets the text and typeface.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtSSIDName : TextView
         var imgSecure : ImageView
        init
        {
            txtSSIDName = itemView.findViewById(R.id.txtSSIDName)
            imgSecure = itemView.findViewById(R.id.imgSecure)

        }

    }


}
