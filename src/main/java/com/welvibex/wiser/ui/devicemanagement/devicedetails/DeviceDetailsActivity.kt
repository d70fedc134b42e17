/*
 * Shows one device's details and lets the user rename it, change its room or icon, see its SSID
 * and brightness, and remove it from its room or from the system. All device state is read from
 * the static DeviceControlActivity.aylaDevice and DeviceControlActivity.roomName, and
 * HomeScreenActivity.refreshHomeScreen is set whenever something changes. onCreate binds views and
 * fills in the fixed details, while onResume reloads the room label, icon and SSID each time the
 * screen comes back. Both removals call fetchAylaDatum, whose room data reaches
 * removeDeviceFromOtherRooms to strip this device's DSN. The field unregisterflag decides whether
 * that chain then also unregisters or factory-resets the device.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaCache
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaProperty
import com.aylanetworks.aylasdk.error.AuthError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.ServerError
import com.google.gson.Gson
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceconfig.deviceConfigModel
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.deviceicon.SelectDeviceIconActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange.DeviceSSIDChange
import com.welvibex.wiser.ui.devicemanagement.ramp.FetchRampViewModel
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc
import com.welvibex.wiser.util.CommonFunc.errorpopup
import com.welvibex.wiser.util.CommonFunc.internetIsConnected
import com.welvibex.wiser.util.CommonFunc.logout
import kotlin.jvm.internal.Ref
import java.security.AccessController
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class DeviceDetailsActivity : AppCompatActivity(){
    private var imgsetupbox: ImageView? = null
    private var imgDeviceError: ImageView? = null
    private var txtDeviceName: TextView? = null
    private var tv_ssid: TextView? = null
    /**
     * Internal so RemoveDeviceFromOtherRoomsListener can switch it to the Others label after a
     * room update succeeds; onResume fills it from DeviceControlActivity.roomName.
     */
    internal var txtRoomName: TextView? = null
    private var txtTitle: TextView? = null
    private var conoptions: ConstraintLayout? = null
    private var llUpdateName: LinearLayout? = null
    private var llEditRoom: LinearLayout? = null
    private var llDeviceIconEdit: LinearLayout? = null
    private var btnRemoveRoom: Button? = null
    private var btnRemoveSystem: Button? = null
    internal var conRamp: LinearLayout? = null
    private var fetchRampViewModel: FetchRampViewModel? = null
    /**
     * Icon name from the last DeviceIcon fetch or its cache fallback, sent to
     * SelectDeviceIconActivity as the "icon" extra; it stays empty until one of them returns.
     */
    var icon_value = ""
    private var imgDeviceIcon: ImageView? = null
    private var txtdeviceIconName: TextView? = null
    private var fetchRoomViewModel: FetchDeviceRoomViewModel? = null
    var dialogProgress: ProgressDialogAyla = ProgressDialogAyla()

    var sk_brightness: SeekBar? = null
    /**
     * Both are set by updateBrightness; levelVal keeps 0 when the "Level" property is missing or
     * its value fails the Int cast.
     */
    var levelProperty: AylaProperty<*>? = null
    var imgRamp: ImageView? = null
    private var txtHeader: TextView? = null
    private var txtFirmware: TextView? = null
    private var txtMac: TextView? = null
    /**
     * Options-panel toggle state: it starts false, so the first tap hides conexpcollapse and sets
     * it true, and the next tap shows the panel again.
     */
    private var flag: Boolean? = false
    private var imgDeviceSsid: ImageView? = null
    /**
     * false for the remove-from-room button, true for remove-from-system.
     * removeDeviceFromOtherRooms and RemoveDeviceFromOtherRoomsListener read it and set it back to
     * false before they unregister or factory-reset, so each request does that at most once.
     */
    internal var unregisterflag: Boolean? = false
    var levelVal : Int? = 0
    private var conexpcollapse: ConstraintLayout? = null
    private var condimmer: ConstraintLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        HomeScreenActivity.currentActivityName = "DeviceDetailsActivity"
        setContentView(R.layout.layout_screen_device_details1)

        conoptions = findViewById(R.id.conoptions)
        condimmer = findViewById(R.id.condimmer)
        conexpcollapse = findViewById(R.id.conexpcollapse)
        llUpdateName = findViewById(R.id.llUpdateName)
        llEditRoom = findViewById(R.id.llEditRoom)
         imgsetupbox = findViewById(R.id.imgsetupbox)
        imgDeviceIcon = findViewById(R.id.imgDeviceIcon)
        llDeviceIconEdit = findViewById(R.id.llDeviceIconEdit)
        sk_brightness = findViewById(R.id.sk_brightness)
        conRamp = findViewById(R.id.conRamp)
        txtDeviceName = findViewById(R.id.txtDeviceName)
        tv_ssid = findViewById(R.id.tv_ssid)
        imgDeviceSsid = findViewById(R.id.imgDeviceSsid)
        txtdeviceIconName = findViewById(R.id.txtdeviceIconName)
        txtRoomName = findViewById(R.id.txtRoomName)
        btnRemoveRoom = findViewById(R.id.btnRemoveRoom)

        btnRemoveSystem = findViewById(R.id.btnRemoveSystem)
        txtTitle = findViewById(R.id.txtTitle)
        txtHeader  = findViewById(R.id.txtHeader)
        txtFirmware  = findViewById(R.id.txtFirmware)
        txtMac = findViewById(R.id.txtMac)
        imgDeviceError = findViewById(R.id.imgDeviceError)

        txtTitle?.text = resources.getString(R.string.txt_device_details)
        // Shows the device name until updateDeviceDetails, at the end of onCreate, puts the device
        // type label here.
        txtHeader?.text = DeviceControlActivity.aylaDevice?.getDeviceName()

        // A missing version can arrive as null, as an empty string or as the literal text "null";
        // all three show the unknown-firmware string.
        if (DeviceControlActivity.aylaDevice?.getSwVersion() == "" || DeviceControlActivity.aylaDevice?.getSwVersion() == "null" || DeviceControlActivity.aylaDevice?.getSwVersion() == null)
        txtFirmware?.text = resources.getString(R.string.txt_firmwareunknown)
        else
        txtFirmware?.text = resources.getString(R.string.txt_firmware)+" "+DeviceControlActivity.aylaDevice?.getSwVersion()

        if (DeviceControlActivity.aylaDevice?.getMac() == "" || DeviceControlActivity.aylaDevice?.getMac() == "null" || DeviceControlActivity.aylaDevice?.getMac() == null)
        txtMac?.text = resources.getString(R.string.txt_macunknown)
        else
            txtMac?.text = resources.getString(R.string.txt_mac)+""+DeviceControlActivity.aylaDevice?.getMac()

        // isfromDimmer is read here with the value it had before this screen opened.
        // updateDeviceDetails then clears it and sets it again only for the dimmer model.
        if(DeviceControlActivity.isfromDimmer==true){
            conRamp?.visibility = View.VISIBLE
            condimmer?.visibility = View.VISIBLE
            fetchAylaRampDatum()
        }else{
            conRamp?.visibility = View.GONE
            condimmer?.visibility = View.GONE
        }

        // Error icon when the device is offline, or neither reachable over LAN nor over the internet
        if( DeviceControlActivity.aylaDevice?.getConnectionStatus()?.toString() == "Offline" ||(DeviceControlActivity.aylaDevice?.isLanModeActive == false && !CommonFunc.internetIsConnected(this))){
            imgDeviceError?.visibility = View.VISIBLE
        }else{
            imgDeviceError?.visibility = View.INVISIBLE
        }


        conoptions?.setOnClickListener {
            if (flag == true) {
                flag = false
                conexpcollapse?.visibility = View.VISIBLE

            }else{
                flag = true
                conexpcollapse?.visibility = View.GONE

            }
        }
        imgDeviceSsid?.setOnClickListener {
            val intent = Intent(this@DeviceDetailsActivity, DeviceSSIDChange::class.java)
            startActivity(intent)
        }

        llUpdateName?.setOnClickListener {
            showCustomDialog()
        }


        // A device whose room is "Others" gets the DeviceNotBelongToAnyRoom alert and no request;
        // otherwise the confirmation opens only with internet access.
        btnRemoveRoom?.setOnClickListener {
            unregisterflag = false
            if (DeviceControlActivity.roomName.equals("Others")){
                alertMsg("",R.string.DeviceNotBelongToAnyRoom)
            } else if (internetIsConnected(this)) {
                showCustomRemoveRoom(this,unregisterflag!!)
            } else {
                errorpopup(
                    this,
                    "",
                    resources.getString(R.string.Internet_issue_msg)
                )
            }

        }

        // unregisterflag is set before the dialog opens. If the dialog is cancelled it stays true
        // until the remove-from-room button clears it.
        btnRemoveSystem?.setOnClickListener {
            unregisterflag = true
            if (internetIsConnected(this)) {
                showCustomDialogRemoveDevice(this,unregisterflag!!)
            } else {
                errorpopup(
                    this,
                    "",
                    resources.getString(R.string.Internet_issue_msg)
                )
            }

        }

        // Room names are held with underscores and passed to the editor with spaces, for example
        // "Living_Room" becomes "Living Room".
        llEditRoom?.setOnClickListener {


            val intent = Intent(this@DeviceDetailsActivity, UpdateRoomName::class.java)
            intent.putExtra("from", "deviceDetail")
            intent.putExtra("room_name", DeviceControlActivity.roomName?.replace("_", " "))
            startActivity(intent)
        }

        llDeviceIconEdit?.setOnClickListener {
            val intent = Intent(this@DeviceDetailsActivity, SelectDeviceIconActivity::class.java)
            intent.putExtra("icon", ""+icon_value)
            intent.putExtra("from","deviceDetail")
            startActivity(intent)
        }


        txtDeviceName?.text = DeviceControlActivity.aylaDevice?.getDeviceName()


        // The seek bar listener is attached before updateBrightness calls setProgress, so that
        // first programmatic change also reaches it, with fromUser false.
        onSeekBarListener()
        updateBrightness()
        updateDeviceDetails()
    }
    /**
     * Fetches fresh device details by DSN, shows the SSID, copies it to
     * DeviceHomeActivity._targetNetworkSSIDName and then requests the "DeviceSSIDName" datum. A
     * failed fetch goes to NameSsidFailedListener, and any exception inside the success handler is
     * dropped.
     */
    private fun nameSSID(i:Int){
        Log.d("DeviceDetailsActivity", "nameSSID: i : "+i)
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
        // onResume starts with i = 1. Each throw schedules the next attempt one second later, and
        // a throw at i = 3 stops, so there are at most three attempts.
        try {
            // deviceManager!! throws while the session has no device manager, which sends control
            // into the retry path.
            sessionManager.deviceManager!!.fetchDeviceDetailsWithDSN(
                DeviceControlActivity.aylaDevice?.getDsn().toString() + "", Response.Listener<AylaDevice>
                {
                    Log.d("DeviceDetailsActivity", "onCreate: pass  it.ssid : " + it.ssid)
                    try {
                        // "%20" is decoded to a space, for example "My%20Home" shows as "My Home".
                        tv_ssid?.text = it.ssid.replace("%20"," ")
                        DeviceHomeActivity._targetNetworkSSIDName = "" + it.ssid
                        DeviceControlActivity.aylaDevice?.fetchAylaDatum("DeviceSSIDName",
                            DeviceSsidNameListener, DeviceSsidNameErrorListener)
                    }catch (e:Exception){
                    }
                } ,NameSsidFailedListener)
        }catch (e:Exception){
            // Retry a few times while the session is not ready yet
            if(i<3) Handler().postDelayed({nameSSID(i + 1)}, 1000)
        }

    }
    /**
     * Requests the device's "WifiSSID" datum, with results going to WifiSsidListener or
     * WifiSsidErrorListener.
     */
    private fun fetchAylaDatumTask() {
        DeviceControlActivity.aylaDevice?.fetchAylaDatum("WifiSSID",
            WifiSsidListener, WifiSsidErrorListener)
    }

    /**
     * The unregisterflag parameter hides the field of the same name and only picks the title and
     * message. The room part of the message uses spaces, for example "Living_Room" shows as
     * "Living Room".
     */
    private fun showCustomRemoveRoom(c: DeviceDetailsActivity, unregisterflag: Boolean) {

        val mDialogView =
            LayoutInflater.from(c).inflate(R.layout.layout_screen_removeroom_popup, null, false)
        val txtRemove = mDialogView.findViewById<TextView>(R.id.txtRemove)
        val txtCancel = mDialogView.findViewById<TextView>(R.id.txtCancel)
        val txtRemovetxt = mDialogView.findViewById<TextView>(R.id.txtRemovetxt)
        val txtpTitle = mDialogView.findViewById<TextView>(R.id.txtpTitle)
        if (unregisterflag){
            txtpTitle?.text = resources.getString(R.string.txt_title_remove_system)
            txtRemovetxt.text =resources.getString(R.string.txt_desc_remove_system1)+" "+""+txtDeviceName?.text.toString()+" "+resources.getString(R.string.txt_desc_remove_system2)+"?"
        }else{
            txtpTitle?.text = resources.getString(R.string.txt_title_remove_room)
            txtRemovetxt.text =resources.getString(R.string.txt_desc_remove_room1)+" "+""+txtDeviceName?.text.toString()+" "+resources.getString(R.string.txt_desc_remove_room2)+" "+txtRoomName?.text.toString().replace("_"," ")+"?"
        }
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(c)
            .setView(mDialogView)

        //show dialog
        val  mAlertDialog = mBuilder.show()

        //remove button click of custom layout
        txtRemove.setOnClickListener {
            // Confirming sets the home refresh flag right away, whatever the later result, then
            // starts the room cleanup; roomName!! throws if no room name is set.
            Log.e("txtRemove ","is "+DeviceControlActivity.roomName )
            HomeScreenActivity.refreshHomeScreen = true
            fetchAylaDatum(DeviceControlActivity.roomName!!)

            //dismiss dialog
            mAlertDialog.dismiss()
        }
        //cancel button click of custom layout
        txtCancel.setOnClickListener(RemoveRoomDialogDismissListener(mAlertDialog))
    }

    /**
     * Rewrites the saved configuration list from preferences: every entry whose macid equals this
     * device's MAC is replaced by myConfig(importName), and if none matched, that config is
     * appended. A stored value of the text "null" starts from an empty list; text that is not a
     * JSON array makes JSONArray throw, and nothing here catches it.
     */
    private fun importConfigSave(importName: String) {
        var tempData = CommonFunc.getPreferencesData(applicationContext, CommonFunc.DEVICE_CONFIG)
        // Stays true until an entry for this device is replaced, and then blocks the append below.
        var flag = true

        var configs = ArrayList<deviceConfigModel>()
        if (tempData != "null"){
            val jsonArray = JSONArray(tempData)

            val length = jsonArray.length()
            for (index in 0 until length) {
                val json  = jsonArray.getJSONObject(index).toString()
                var config = Gson().fromJson(json, deviceConfigModel::class.java)


                var name = config.name
                var macaddr = config.macid
                Log.d("DeviceDetailsActivity", "importConfigSave: name :"+config.toString() )

                // Replace the stored entry of this device with its current configuration
                if (macaddr == DeviceControlActivity.aylaDevice?.getMac()) {
                    // Inserting at index keeps the original position, because every earlier index has
                    // already been filled by the loop.
                    configs.add(index, myConfig(importName))
                    flag = false
                } else {
                    configs.add(config)
                }
            }
        }
        val gson: Gson = Gson()
        // No stored entry had this MAC, so the new config goes at the end, for example [A, C]
        // becomes [A, C, new].
        if (flag) {
            configs.add(myConfig(importName))
        }


        Log.d("DeviceDetailsActivity", "importConfigSave: tempData :  "+gson.toJson(configs))
        CommonFunc.savePreferencesData(applicationContext, CommonFunc.DEVICE_CONFIG, gson.toJson(configs))
    }
    /**
     * Keeps only entries whose macid differs from this device's MAC, for example [A, B, C] with B
     * matching becomes [A, C]; with nothing stored the saved value is "[]".
     */
    private fun importConfigRemove() {
        var tempData = CommonFunc.getPreferencesData(applicationContext, CommonFunc.DEVICE_CONFIG)

        var configs = ArrayList<deviceConfigModel>()
        if (tempData != "null"){
            val jsonArray = JSONArray(tempData)

            val length = jsonArray.length()
            for (index in 0 until length) {
                val json  = jsonArray.getJSONObject(index).toString()
                var config = Gson().fromJson(json, deviceConfigModel::class.java)


                var macaddr = config.macid

                if (macaddr != DeviceControlActivity.aylaDevice?.getMac()) {
                    configs.add(config)
                }
            }
        }
        val gson: Gson = Gson()


        Log.d("DeviceDetailsActivity", "importConfigRemove: tempData :  " +gson.toJson(configs))
        CommonFunc.savePreferencesData(applicationContext, CommonFunc.DEVICE_CONFIG, gson.toJson(configs))
    }

    /**
     * Icon and location are copied from the labels as shown, so the room is stored with spaces; if
     * a label view is missing, toString on null stores the text "null".
     */
    fun myConfig(name: String) : deviceConfigModel{
        var config =  deviceConfigModel()
        config.name = DeviceControlActivity.aylaDevice?.getDeviceName()
        config.icon = txtdeviceIconName?.getText().toString()
        config.location = txtRoomName?.getText().toString()
        config.ssid = DeviceControlActivity.aylaDevice?.getSsid()
        config.type = DeviceControlActivity.aylaDevice?.getOemModel()
        config.macid = DeviceControlActivity.aylaDevice?.getMac()
        config.impoetName = name
        Log.d("DeviceDetailsActivity", "myConfig: SSID : "+config.ssid )
        return config
    }

    /**
     * The alert cannot be cancelled, so it closes only through its OK button; message is a string
     * resource ID and the title may be empty.
     */
    private fun alertMsg(title : String, message: Int) {
        var builder: AlertDialog.Builder = AlertDialog.Builder(this);
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setIcon(android.R.drawable.ic_dialog_alert)

        builder.setPositiveButton(
            R.string.ok,
            AlertMsgClickListener
        )
        var dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Confirmation for removing the device from the system. The caller has already set
     * unregisterflag to true, so the room cleanup started on confirm goes on to unregister or
     * factory-reset the device.
     */
    private fun showCustomDialogRemoveDevice(c: DeviceDetailsActivity, unregisterflag: Boolean) {

        val mDialogView =
            LayoutInflater.from(c).inflate(R.layout.layout_screen_remove_device_popup, null, false)
        val btnRemove = mDialogView.findViewById<Button>(R.id.btn_remove)
        var cbSaveConfig = mDialogView.findViewById<CheckBox>(R.id.cb_save_config)
        val btnCancel = mDialogView.findViewById<Button>(R.id.btn_remove_cancel)
        val imgCancel = mDialogView.findViewById<ImageView>(R.id.img_remove_cancel)
        val txtRemovetxt = mDialogView.findViewById<TextView>(R.id.txtRemovetxt)
        // Replaces the "[DEVICE NAME]" placeholder in the are_you_sure_delete text with the name
        // on screen; text without the placeholder is left as it is.
        txtRemovetxt.text =(resources.getString(R.string.are_you_sure_delete)+" ").replace("[DEVICE NAME]", txtDeviceName?.text.toString())

        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(c)
            .setView(mDialogView)

        //show dialog
        val  mAlertDialog = mBuilder.show()

        //remove button click of custom layout
        btnRemove.setOnClickListener {

            Log.e("txtRemove ","is "+DeviceControlActivity.roomName )

            // The saved configuration changes before any request: when checked, this device's
            // entry is kept under the import name "auto_config"; when unchecked, it is deleted.
            if (cbSaveConfig.isChecked){
                importConfigSave("auto_config")
            }else{
                importConfigRemove()
            }

            HomeScreenActivity.refreshHomeScreen = true
            // Same room cleanup as in the room-removal dialog; roomName!! throws if no room name
            // is set.
            fetchAylaDatum(DeviceControlActivity.roomName!!)

                   //dismiss dialog
            mAlertDialog.dismiss()
        }
        // The close icon and the cancel button only dismiss, so unregisterflag stays true.
        imgCancel.setOnClickListener(RemoveDeviceDialogDismissListener(mAlertDialog))
        //cancel button click of custom layout
        btnCancel.setOnClickListener(RemoveDeviceDialogCancelListener(mAlertDialog))

    }



    /**
     * When the device has no "Level" property, the seek bar keeps its layout value.
     */
    private fun updateBrightness() {
        levelProperty = DeviceControlActivity.aylaDevice?.getProperty("Level")
        if (levelProperty != null) {
            try {
                // The cast throws for any value that is not an Int, null included, and the catch
                // then shows 0.
                levelVal = (levelProperty?.getValue()) as Int
                sk_brightness?.setProgress(levelVal!!)
            } catch (e:Exception){
                sk_brightness?.setProgress(0)

            }
        }
    }

    private fun onSeekBarListener() {
        sk_brightness?.setOnSeekBarChangeListener(LevelSeekBarListener(this))
    }

    /**
     * Rename dialog; the input's hint shows the current name.
     */
    private fun showCustomDialog() {

        val mDialogView =
            LayoutInflater.from(this).inflate(R.layout.layout_screen_devicename_popup, null, false)
        val txtupdatename = mDialogView.findViewById<TextView>(R.id.txtupdatename)
        val txtCancel = mDialogView.findViewById<TextView>(R.id.txtCancel)
        val editdevicename = mDialogView.findViewById<EditText>(R.id.editdevicename)

        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        editdevicename.hint = DeviceControlActivity.aylaDevice?.getDeviceName()
        //show dialog
        val mAlertDialog = mBuilder.show()


        //update button click of custom layout
        txtupdatename.setOnClickListener {
            // The dialog closes before the check, so a rejected name means opening the dialog
            // again.
            mAlertDialog.dismiss()
            //get text from EditTexts of custom layout
            if (editdevicename?.text.toString().trim().equals("") || editdevicename?.text.toString().equals("null")) {
                errorpopup(
                    this,
                    "",
                    resources.getString(R.string.txt_valid_device_name)
                )
            }else{
                if (internetIsConnected(this)) {
                    updateDevicename(DeviceControlActivity.aylaDevice,editdevicename?.text.toString())
                }else{
                    errorpopup(
                        this,
                        "",
                        resources.getString(R.string.Internet_issue_msg)
                    )
                }

            }

        }
        //cancel button click of custom layout
        txtCancel.setOnClickListener(CustomDialogDismissListener(mAlertDialog))
    }

    /**
     * On success the name label updates, the home screen is flagged for refresh and a success
     * popup appears; errors show popups or log the user out.
     */
    private fun updateDevicename(aylaDevice: AylaDevice?,devicename:String) {
        aylaDevice?.updateProductName(devicename,
            Response.Listener<AylaAPIRequest.EmptyResponse> {

                txtDeviceName?.text = devicename

                HomeScreenActivity.refreshHomeScreen = true
                errorpopup(
                    this,
                    "",
                    resources.getString(R.string.update_device_successfully)
                )
            },
            ErrorListener { error ->
                if(error.toString().contains("No address associated with hostname")){
                    // Only this DNS failure text gets the internet popup; the auth check below
                    // runs for every error.
                    errorpopup(
                        this,
                        "",
                        resources.getString(R.string.Internet_issue_msg)
                    )
                }
                if (AccessController.getContext() != null) {
                    // The detail message is parsed as JSON, for example {"error":{"code":"401"}}
                    // logs the user out, while any other code or unparsable text changes nothing.
                    if (error is AuthError) {
                        try {
                            val message = error.detailMessage.toString()
                            val responseJson = JSONObject(message)
                            val errorMessage = responseJson.getJSONObject("error")
                            val errorJson = JSONObject(errorMessage.toString())
                            // Logout happens only when the error JSON carries code "401". Any
                            // parsing failure is ignored.
                            if (errorJson.getString("code") == "401") {
                                logout(
                                    this,
                                    resources.getString(R.string.authorization_fail)
                                )
                            }
                        } catch (e: Exception) {
                        }
                    } else if (error is ServerError) {
                        val statusCode = error.serverResponseCode
                    }
                }
            })
    }

    /**
     * ViewModelProviders returns the same FetchDeviceRoomViewModel instance for this activity on
     * repeated calls, so init runs again on it; each array its datum task emits goes to
     * removeDeviceFromOtherRooms with this room name.
     */
    fun fetchAylaDatum(roomName:String) {

        fetchRoomViewModel = ViewModelProviders.of(this).get(FetchDeviceRoomViewModel::class.java)
        fetchRoomViewModel!!.init(roomName,this)

        fetchRoomViewModel!!.getAylaDatumTask()?.observe(this, Observer { values: Array<out AylaDatum?>? ->
            removeDeviceFromOtherRooms(values,roomName)
        })
    }

    /**
     * Same view-model pattern for ramp data, with results sent to RampObserver; onCreate calls it
     * only when isfromDimmer is true.
     */
    private fun fetchAylaRampDatum(){

        fetchRampViewModel = ViewModelProviders.of(this).get(FetchRampViewModel::class.java)
        fetchRampViewModel!!.init(this)

        fetchRampViewModel!!.aylaDatumTask?.observe(this, RampObserver(this))

    }

    /**
     * For each datum from FetchDeviceRoomViewModel whose value contains this device's DSN, it
     * writes the value back without that DSN. After the loop, a pending system removal of a device
     * in "Others" is handled here.
     */
    private fun removeDeviceFromOtherRooms( arrdatum: Array<out AylaDatum?>?, roomName: String) {
        var flag = true
        // arrdatum!! and datum!! throw on a null array or a null element.
        for (datum in arrdatum!!) {
            val value = datum!!.getValue()
            val key = datum.getKey()
            Log.e("Room_Setup ","DSN "+DeviceControlActivity.aylaDevice?.getDsn().toString() )
            // The match is a plain substring test on the datum value.
            if ((datum.getValue() != null) && (datum.getValue().contains(DeviceControlActivity.aylaDevice?.getDsn().toString()))
            ) {

                Log.e("Room_Setup ", "request (removeDevice) key " + key)
                Log.e("Room_Setup ", "request (removeDevice) value  " + value)
                // Example: value "A1,B2,C3" with DSN B2 becomes "A1,C3" by removing ",B2", and a
                // value of just "B2" becomes empty through the second replace. Each success
                // listener gets a fresh Ref seeded with flag's value at that moment.
                val sessionManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
                // Drop this device's DSN from the room's DSN list
                sessionManager.updateDatum(datum.getKey(), value.replace(
                    "," + DeviceControlActivity.aylaDevice?.getDsn().toString(),
                    "").replace(DeviceControlActivity.aylaDevice?.getDsn().toString(), ""
                ),
                    RemoveDeviceFromOtherRoomsListener(this, Ref.ObjectRef<Boolean?>().also { it.element = flag }, roomName),
                    ErrorListener { error ->
                        Log.e("Room_Setup ", "response (removeDevice) error   " + error.toString())
                        if(error.toString().contains("No address associated with hostname")){
                            errorpopup(
                                this,
                                "",
                                resources.getString(R.string.Internet_issue_msg)
                            )
                        }
                        if (flag) {
                            flag = false
                        }
                    })
            }
        }

        // Checked once the update requests have been issued, against the room name at that moment.
        // unregisterflag is cleared before the unregister call, so this runs once per request.
        if (DeviceControlActivity.roomName.equals("Others") && unregisterflag == true){
            unregisterflag = false
            Log.e("txtRemove ","remo " )
            // On success it flags a home refresh and starts HomeScreenActivity.
            DeviceControlActivity.aylaDevice?.unregister(Response.Listener {
                HomeScreenActivity.refreshHomeScreen = true
                val intent = Intent(this@DeviceDetailsActivity, HomeScreenActivity::class.java)
                startActivity(intent)
            }, ErrorListener { error->
                if(error.toString().contains("No address associated with hostname")){
                    errorpopup(
                        this,
                        "",
                        resources.getString(R.string.Internet_issue_msg)
                    )
                }
            })
        }
    }


    /**
     * Runs on first start and on every return, so room, icon and SSID reflect changes made in the
     * editor screens.
     */
    override fun onResume() {
        super.onResume()
        if (DeviceControlActivity.aylaDevice==null){
            Log.d("DeviceDetailsActivity", "onResume: roomName null : "+DeviceControlActivity.roomName)
        }
        Log.d("DeviceDetailsActivity", "onResume: roomName : "+DeviceControlActivity.roomName)
        // Room names are stored with underscores and shown with spaces.
        txtRoomName?.text = DeviceControlActivity.roomName?.replace("_"," ")
        fetchDeviceIcon()
        // Runs on every resume, so the SSID refreshes after returning from DeviceSSIDChange.
        nameSSID(1)

    }

    /**
     * Loads the "DeviceIcon" datum into the icon name label, the icon image and icon_value; if
     * that fails, it uses the cached value kept under the device's DSN.
     */
    fun fetchDeviceIcon(){
        DeviceControlActivity.aylaDevice?.fetchAylaDatum("DeviceIcon", Response.Listener {
            txtdeviceIconName?.text = it.value
            // imgDeviceIcon!! throws if the layout has no icon view.
            CommonFunc.updateDeviceIcon(it.value,imgDeviceIcon!!)

            icon_value = it.value
        }, ErrorListener{
            // Fall back to the cached icon name of this device
            val cache = AylaCache( AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
            txtdeviceIconName?.text = cache.getData(DeviceControlActivity.aylaDevice?.getDsn())
            CommonFunc.updateDeviceIcon(cache.getData(DeviceControlActivity.aylaDevice?.getDsn()),imgDeviceIcon!!)
            try {
                icon_value = cache.getData(DeviceControlActivity.aylaDevice?.getDsn())
            }catch (e:Exception){

            }
        })
    }

    /**
     * Finishes this activity, returning to the screen beneath it.
     */
    fun onBack(v: View) {
        finish()
    }

    /**
     * Picks the detail image and header label from the OEM model, and sets isfromDimmer again for
     * this device.
     */
    private fun updateDeviceDetails(){
        DeviceControlActivity.isfromDimmer = false
        try{
            // Tests run in order and the first matching code wins. A null model makes !! throw,
            // the catch ignores it, and the header keeps the device name.
            if (DeviceControlActivity.aylaDevice?.getOemModel()?.contains("SQR621U1XXW")!!){
                imgsetupbox?.setImageResource(R.drawable.plug_in_outlet_new_big)
                txtHeader?.setText(R.string.PluginOutlet)
            }else if (DeviceControlActivity.aylaDevice?.getOemModel()?.contains("SQR226U1XXW")!!){
                imgsetupbox?.setImageResource(R.drawable.dimmer_detail_icon)
                txtHeader?.setText(R.string.Dimmer)
                DeviceControlActivity.isfromDimmer  = true
            }else if (DeviceControlActivity.aylaDevice?.getOemModel()?.contains("SQR141U1XXW")!!){
                imgsetupbox?.setImageResource(R.drawable.switch_detail_icon)
                txtHeader?.setText(R.string.Switch)
            }else{
                // Any model with none of the three codes, an empty one included, is shown as an
                // outlet.
                imgsetupbox?.setImageResource(R.drawable.outlet_detail_icon)
                txtHeader?.setText(R.string.Outlet)
            }
        }catch (e:Exception){

        }
    }
}

private const val TAG = "DeviceDetailsActivity"
