/*
 * Moves a connected device onto another Wi-Fi network. The screen lists scanned networks, leaving
 * out the device's own access point, and asks for the chosen network's password. Joining then runs
 * these steps: factory-reset the device, wait for the user to confirm AP mode, find and connect to
 * the device's access point, pass it the new network, reconnect the phone, confirm and register
 * the device, and write the SSID datums. Steps share state through static fields on
 * DeviceHomeActivity and reach each other through _delegate, which is this activity. Failures go
 * to showRetryDialog, which retries silently until a shared counter reaches three.
 */
package com.welvibex.wiser.ui.devicemanagement.devicedetails.networkchange

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaConnectivity
import com.aylanetworks.aylasdk.AylaDatum
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AppPermissionError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate
import com.aylanetworks.aylasdk.setup.AylaSetup
import com.aylanetworks.aylasdk.setup.AylaSetup.WifiSecurityType
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.setup.AylaWifiStatus
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.aylanetworks.aylasdk.util.ObjectUtils
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.devicemanagement.devicedetails.FetchDeviceRoomViewModel
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.interfaces.Wifiinfo
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnPromptForAccessPointPasswordCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnSelectDeviceScanResultsCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupControllerDelegate
import com.welvibex.wiser.ui.progress_bar.ProgressDialogAyla
import com.welvibex.wiser.util.CommonFunc

import java.util.ArrayList

/**
 * Implements WiFiSetupControllerDelegate so its own WillStart, DidSucceed and DidFail methods
 * receive each stage's outcome. Implements Wifiinfo so fetchDeviceAccessPoints can reach
 * onCallBackWifiinfo through act.
 */
class DeviceSSIDChange : AppCompatActivity(), WiFiSetupControllerDelegate, Wifiinfo {

    var listner: View.OnClickListener? = null
    var act: Activity? = null
    var receiverWifi: WifiReceiver? = null
    var wifiManager: WifiManager? = null
    private var recyclerView: RecyclerView? = null
    private var fetchRoomViewModel: FetchDeviceRoomViewModel? = null
    /**
     * Eight-character token made by joinDeviceToService before it sends its request.
     * reconnectToOriginalNetwork later passes it to confirmDeviceConnected and on to registration,
     * so all of these use the same value.
     */
    protected var _setupToken: String? = null
    var _handler: Handler? = null

    /**
     * Progress spinner shown while a step runs. It is internal so JoinDeviceErrorListener and
     * ScanForDevicesRetryCallback can dismiss it.
     */
    internal var dialog = ProgressDialogAyla()
    private var unregisterflag: Boolean? = false
    private var txtdeviceIconName: TextView? = null
    private var txtDeviceName: TextView? = null
    private var txtRoomName: TextView? = null
    private var condeviceFlag: Boolean = true

    private var btnconn: Button? = null
    /**
     * Null unless assigned from outside. onCallBackWifiinfo forwards the network name, password
     * and security to it only when it is set.
     */
    var updateInterface: DeviceHomeActivity.UpdateWifiInfo? = null
    /**
     * Chosen network name and password, kept from the password popup until fetchDeviceAccessPoints
     * hands them to onCallBackWifiinfo.
     */
    private var newWifiName: String = ""
    private var newWifiPassword: String = ""
    /**
     * Failure count shared by the retry handling of every stage. showRetryDialog retries while it
     * is below 3 and resets it to 0 only when the user accepts the final dialog, so failures in
     * different stages add up.
     */
    private var retrylimit: Int? = 0


    /**
     * Receives every stage's callbacks. oninitialSetupController sets it to this activity; until
     * then each _delegate?. call in the flow does nothing.
     */
    var _delegate: WiFiSetupControllerDelegate? = null

    private var tv_ssid: TextView? = null
    private var progressBar2: ProgressBar? = null
    private var txtHeader: TextView? = null
    private var txtTitle: TextView? = null
    private var txtcantSeeNet: TextView? = null
    private var txtSelNetDesc: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView sets the content, which is why
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_ssid_change_layout)
        act = this


        _handler = Handler()
        txtcantSeeNet = findViewById(R.id.txtcantSeeNet)
        txtSelNetDesc = findViewById(R.id.txtSelNetDesc)
        progressBar2 = findViewById(R.id.progressBar2)

        wifiManager =
            applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager

        recyclerView = findViewById(R.id.recyclerView)

        val layoutManager = LinearLayoutManager(this)
        recyclerView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL))
        recyclerView?.setLayoutManager(layoutManager)
        txtcantSeeNet?.setOnClickListener(IgnoreClickListener)

        // _deviceSSIDName must already be set when the screen opens; the !! here throws otherwise.
        Log.e(
            "CheckIOTDevice ",
            "SSID " + DeviceHomeActivity._deviceSSIDName!!
        )
        // The receiver shows a progress dialog as soon as it is built and hides it on the first
        // scan-results broadcast, so the spinner covers the scan that getWifi starts below.
        receiverWifi = WifiReceiver(wifiManager!!, recyclerView, condeviceFlag, act)
        var intentfilter = IntentFilter()
        intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // Registered before getWifi starts the scan, so the results broadcast cannot arrive before
        // anything is listening.
        registerReceiver(receiverWifi, intentfilter)
        getWifi()
        // A SELECTED_NETWORK broadcast with a network_name extra opens the password popup for that
        // name. RECEIVER_NOT_EXPORTED keeps other apps from delivering it.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val responseSSID = intent.getStringExtra("network_name").toString()
                Log.d("DeviceDetailsActivity", "onReceive: selected network_name : " + responseSSID)
                showCustomDialog(responseSSID)
            }
        }, IntentFilter("SELECTED_NETWORK"), Context.RECEIVER_NOT_EXPORTED)

        // DeviceControlActivity.aylaDevice must be non-null here; its OEM model picks the
        // description text.
        val oemModel = DeviceControlActivity.aylaDevice!!.oemModel
        updateDeviceDetails(oemModel)
    }


    /* Alert Dialog Popup for wifi connect */
    private fun showCustomDialog(ssidName: String) {
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.layout_screen_wifi_popup, null, false)
        val txtwifiname: TextView = dialogView.findViewById(R.id.txt_Wifi_name)
        val editPassword: EditText = dialogView.findViewById(R.id.editwifipwd)
        val txtjoin: TextView = dialogView.findViewById(R.id.txtJoin)
        val txtcancel: TextView? = dialogView.findViewById(R.id.txtCancel)
        val dialogBuilder = AlertDialog.Builder(this).setView(dialogView)

        txtwifiname.text =
            this.resources.getString(R.string.EnterPasswordFor) + " " + ssidName


        val alertDialog = dialogBuilder.create()
        txtjoin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Only empty or whitespace-only input is rejected. The stored password is read
                // untrimmed, so an entry of "  pw " is kept with its spaces.
                if (editPassword.text.trim().toString() == "") {
                    Toast.makeText(applicationContext, resources.getString(R.string.invalid_password), Toast.LENGTH_LONG).show();
                } else {

                    // The values go both to the fields that fetchDeviceAccessPoints reads and to
                    // the statics that discoverDeviceAPsDidSucceed reads.
                    newWifiName = ssidName.toString()
                    newWifiPassword = editPassword.text.toString()
                    DeviceHomeActivity._targetNetworkPassword = editPassword.text.toString()
                    DeviceHomeActivity._targetNetworkSSIDName = ssidName.toString()
                    // Order matters. oninitialSetupController sets _delegate and scanForDevices
                    // makes sure _setup exists. Only then does deviceReset start the factory
                    // reset, whose success opens the AP-mode prompt that drives the rest of the
                    // flow.
                    oninitialSetupController()
                    scanForDevices();
                    deviceReset()
                    Log.d("DeviceDetailsActivity", "showCustomDialog: SSIDName : " + ssidName)
                    alertDialog.dismiss()
                    // The spinner stays up until a later step dismisses it, for example a
                    // deviceReset error or JoinDeviceErrorListener.
                    dialog.show(this@DeviceSSIDChange)
                }

            }
        });

        txtcancel?.setOnClickListener(DismissDialogClickListener(alertDialog))

        // Any exception from show() is swallowed, so the popup then simply does not appear.
        try {
            alertDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Reached from fetchDeviceAccessPoints with an empty security string, so
     * DeviceHomeActivity.wifisecurity ends up empty. It stores the target network in the shared
     * statics and then starts discoverDeviceAccessPoints.
     */
    override fun onCallBackWifiinfo(wifissid: String, wifipassword: String, wifisecure: String) {
        Log.e("scanForDevices  ", "ssid ~~ " + wifissid)
        val builder = AylaConnectivity(this)
        builder.registerListener(object : AylaConnectivity.AylaConnectivityListener {
            override fun connectivityChanged(internetReachable: Boolean, lanReachable: Boolean) {
                if (this@DeviceSSIDChange == null) {
                    return
                }
            }
        })
        builder.startMonitoring(this)

        if (updateInterface != null) {
            updateInterface!!.updateWifiInfo(wifissid, wifipassword, wifisecure)
        }
        DeviceHomeActivity._targetNetworkSSIDName = wifissid
        DeviceHomeActivity._targetNetworkPassword = wifipassword
        DeviceHomeActivity.wifisecurity = wifisecure
        discoverDeviceAccessPoints()
    }

    /**
     * Sets _delegate on every call but builds the WiFiSetupController only once. The AylaSetup
     * made here goes only to the controller; the _setup static that the flow uses is created by
     * scanForDevices or initAylaSetup. An AppPermissionError is not toasted; other setup errors
     * are shown and leave the controller null.
     */
    fun oninitialSetupController() {
        _delegate = this
        if (DeviceHomeActivity._setupController == null) {
            try {
                val sessionManager =
                    AylaNetworks.sharedInstance().getSessionManager(DeviceHomeActivity.SESSION_NAME)
                val setup = AylaSetup(this, sessionManager)
                DeviceHomeActivity._setupController =
                    WiFiSetupController(sessionManager, setup, this)
                DeviceHomeActivity._setupController?.params?.discoverOnly24GHzNetworks = false
            } catch (e: AylaError) {
                if (e !is AppPermissionError) {
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Starts no scan. It creates the shared AylaSetup on the WiserSession session only if none
     * exists, then puts a placeholder request in _currentRequest. A setup failure is logged and
     * leaves _setup null, so later _setup?. calls do nothing.
     */
    fun scanForDevices() {
        Log.d("DeviceDetailsActivity", "scanForDevices: init")
        if (DeviceHomeActivity._setup == null) {
            try {
                DeviceHomeActivity._setup =
                    AylaSetup(this, AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
                Log.e("scanForDevices ~~", " _setup initialization " + DeviceHomeActivity._setup)
            } catch (e: AylaError) {
                Log.e("scanForDevices ", " aylaError " + e.toString())
                e.printStackTrace()
            }
        }
        DeviceHomeActivity._currentRequest = AylaAPIRequest.dummyRequest(Any::class.java, null, null)
    }

    /**
     * Non-cancelable prompt that gates the access point scan. Yes scans for the device's access
     * point using the stored device SSID and password, both of which must be non-null. Cancel
     * exits setup and closes the screen.
     */
    internal fun showCustomDialogAPMode(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(this@DeviceSSIDChange)

        alertDialog.setTitle(title)
        alertDialog.setMessage(message)

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialog.setPositiveButton(R.string.Alert_Yes, { dialogInterface, index ->
            oncallbackconnectToWifi(
                DeviceHomeActivity._deviceSSIDName!!, DeviceHomeActivity._deviceSSIDPassword!!
            )
            dialog.show(this)
        })


        alertDialog.setNeutralButton(
            "Cancel",
            { dialogInterface, which ->

                Toast.makeText(
                    applicationContext,
                    "clicked cancel\n operation cancel", Toast.LENGTH_LONG
                ).show()
                exitSetup()
                finish()
            },
        )
        val alert = alertDialog.create()
        alert.setCancelable(false)
        try {
            alert.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Results come back through the SCAN_RESULTS_AVAILABLE_ACTION broadcast handled by
     * WifiReceiver, not as a return value.
     */
    private fun getWifi() {
        wifiManager?.startScan()
    }

    /**
     * Fills the network list from scan-results broadcasts. Each broadcast rebuilds the list,
     * replaces the adapter and dismisses the progress dialog shown at construction.
     */
    class WifiReceiver(
        wifiManager: WifiManager,
        recyclerView: RecyclerView?,
        condeviceFlag: Boolean,
        cont: Activity?
    ) : BroadcastReceiver() {
        var wifiManager: WifiManager = wifiManager
        var sb: StringBuilder? = null
        private var recyclerView: RecyclerView? = recyclerView
        private var deviceNetworkAdapter: DeviceNetworkChangeAdapter? = null

        private var dialog = ProgressDialogAyla()
        private var condeviceFlag: Boolean? = condeviceFlag
        private var activity: Activity? = cont

        init {
            // cont must be non-null; the spinner appears as soon as the receiver is constructed.
            dialog.show(cont!!)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == action) {
                sb = StringBuilder()
                val scanResults: List<ScanResult> = wifiManager.scanResults
                val arrWifi = ArrayList<String>()
                for (scanResult in scanResults) {
                    Log.e(
                        "scanSuccess ",
                        "scanResult " + scanResult.SSID.toString() + "   :  " + scanResult.BSSID.toString()

                    );

                    // condeviceFlag records that the device's own access point was seen; nothing
                    // here sets it back to false.
                    if (scanResult.SSID == DeviceHomeActivity._deviceSSIDName?.trim().toString()) {
                        condeviceFlag = true;
                    }
                    sb!!.append("\n").append(scanResult.SSID).append(" - ")
                        .append(scanResult.capabilities)

                    // The device's own access point is left out of the list
                    if (scanResult.SSID.equals(DeviceHomeActivity._deviceSSIDName?.trim().toString()) != true) {
                        arrWifi.add(scanResult.SSID);
                    }

                }

                Log.d("DeviceDetailsActivity", "scanSuccess onReceive: " + arrWifi.size)


                dialog.dismiss()

                // activity must be non-null by the time results arrive.
                deviceNetworkAdapter = DeviceNetworkChangeAdapter(activity!!, arrWifi)
                recyclerView?.adapter = deviceNetworkAdapter
            }
        }
    }

    /**
     * This hook and the next two are empty. The flow calls them before their stages, but this
     * screen takes no action there.
     */
    override fun connectToNewDeviceWillStart() {

    }

    override fun scanForDeviceWillStart() {
    }

    override fun discoverDeviceAPsWillStart() {
        Log.e("scanForDevices ", "discoverDeviceAPsWillStart");
    }

    /**
     * Asks the connected device which access points it can see. DiscoverAccessPointsScanListener
     * receives the list, and any error goes to onDiscoverDeviceAccessPointsError, whose retry
     * calls this method again.
     */
    fun discoverDeviceAccessPoints() {
        Log.e("scanForDevices ", "deviceName8 ")
        val delegate = _delegate
        delegate?.discoverDeviceAPsWillStart()
        DeviceHomeActivity._currentRequest =
            DeviceHomeActivity._setup?.startDeviceScanForAccessPoints(
                DiscoverAccessPointsScanListener(this),
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        this@DeviceSSIDChange.onDiscoverDeviceAccessPointsError(error)
                    }
                },
            )
    }

    private fun oncallbackconnectToWifi(deviceSSID: String, deviceSsidPassword: String) {
        scanForDevices(deviceSSID, deviceSsidPassword)
    }

    /**
     * Scans the phone's Wi-Fi for the device's own access point. The name is stored in
     * _deviceSSIDName first because the predicate reads that static for each result and keeps only
     * exact matches: with "Dev-AB" stored, "Dev-AB" passes but "Dev-AB2" does not. Results go to
     * ScanForDevicesListener and failures to ScanErrorListener; both keep the name and password
     * for retries.
     */
    fun scanForDevices(deviceName: String, deviceSsidPassword: String) {
        _delegate?.scanForDeviceWillStart()
        DeviceHomeActivity._deviceSSIDName = deviceName
        Log.e("scanForDevices ", "deviceName " + "")
        if (DeviceHomeActivity._setup != null) {
            Log.e("scanForDevices ", "_setup " + DeviceHomeActivity._setup)
        } else {
            Log.e("scanForDevices ", "_setup is null ")
            // If _setup still cannot be built, the ?. call below is skipped and _currentRequest
            // becomes null.
            initAylaSetup();
        }
        DeviceHomeActivity._currentRequest =
            DeviceHomeActivity._setup?.scanForAccessPoints(
                DeviceHomeActivity.scanForDeviceTimeoutInSeconds,
                AylaPredicate<ScanResult> { scanResult ->
                    scanResult.SSID == DeviceHomeActivity._deviceSSIDName
                },
                ScanForDevicesListener(this, deviceSsidPassword, deviceName),
                ScanErrorListener(this, deviceName, deviceSsidPassword)
            )
    }


    /**
     * The callback always receives the target SSID and password stored from the password popup,
     * whatever the discovered list contains.
     */
    override fun discoverDeviceAPsDidSucceed(
        discoveredDeviceAPs: Array<out AylaWifiScanResults.Result>,
        callback: OnPromptForAccessPointPasswordCallback
    ) {
        for (result in discoveredDeviceAPs) {
            if (TextUtils.equals(DeviceHomeActivity._targetNetworkSSIDName, result.ssid)) {
                break
            }
        }
        callback.onPasswordReceived(DeviceHomeActivity._targetNetworkSSIDName, DeviceHomeActivity._targetNetworkPassword )
    }

    /**
     * Picks a message by substring of the error text, tested in order: "polling wifi status timed
     * out", then "Request timed out", then any text containing neither "invalid key" nor
     * "ConnectionTimedOut" gets the generic failure. Only errors containing one of those last two
     * reach the wrong-password message.
     */
    override fun joinDeviceToServiceDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        Log.e("scanForDevicesggg ", "joinDeviceToServiceDidFail " + error.toString())
        val message: String
        if (error.toString().contains("polling wifi status timed out")) {
            message = resources.getString(R.string.txt_desc_ap_session_timeout)
        } else if (error.toString().contains("Request timed out")) {
            message = resources.getString(R.string.txt_desc_failed_connect_timeout)
        } else if (!error.toString().contains("invalid key") && !error.toString().contains("ConnectionTimedOut")) {
            message = resources.getString(R.string.txt_desc_failed_connect)
        } else {
            message = resources.getString(R.string.Onboarding_ErrorIncorrectWifiPassword)
            // This adds 1 before showRetryDialog adds another, so from 0 two wrong-password
            // failures reach the final dialog. The first goes 0 to 1, then to 2 and retries. The
            // second goes 2 to 3, and 3 is not below 3.
            retrylimit = retrylimit?.plus(1)
        }
        showRetryDialog("", message, shouldRetryCallback)
    }

    /**
     * An error whose text contains "No APs found" gets a titled no-access-point message; any other
     * error gets the generic failure with no title.
     */
    override fun discoverDeviceAPsDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        Log.e("scanForDevices ", "discoverDeviceAPsDidFail")
        val  title: String
        val  message: String

        if (error.toString().contains("No APs found")) {
            message = resources.getString(R.string.txt_desc_no_ap_found)
            title =   getString(R.string.failed_connect_device)
        } else {
            message = resources.getString(R.string.txt_desc_failed_connect)
            title = ""
        }

        showRetryDialog(title, message, shouldRetryCallback)
    }

    /**
     * shouldRetry must be non-null. Every scan failure gets the same title and message, including
     * the empty-result PreconditionError from ScanForDevicesListener.
     */
    override fun scanForDeviceDidFail(error: AylaError, shouldRetry: OnRetryCallback?) {
        val title = resources.getString(R.string.txt_title_scan)
        val message = resources.getString(R.string.txt_desc_nodevice)
        showRetryDialog(title, message, shouldRetry!!)
    }

    /**
     * Joins the phone to the device's access point; ssid and securityType must be non-null. A
     * response whose DSN is blank after trimming stops the flow with a toast. Otherwise the device
     * is stored in _setupDevice, connectToNewDeviceDidSucceed copies its DSN, and
     * fetchDeviceAccessPoints starts the next step.
     */
    internal fun connectToNewDevice(
        ssid: String?,
        password: String?,
        securityType: WifiSecurityType?
    ) {
        Log.e("scanForDevices ", "deviceName6 ")
        _delegate?.connectToNewDeviceWillStart()
        DeviceHomeActivity._currentRequest =
            DeviceHomeActivity._setup?.connectToNewDevice(
                ssid!!,
                password,
                securityType!!,
                DeviceHomeActivity.connectToNewDeviceTimeoutInSeconds,
                object : Response.Listener<AylaSetupDevice> {
                    override fun onResponse(aylaSetupDevice: AylaSetupDevice) {
                        if (aylaSetupDevice.dsn.trim().toString() != "") {
                            DeviceHomeActivity._setupDevice = aylaSetupDevice
                            _delegate?.connectToNewDeviceDidSucceed(aylaSetupDevice)
                            Log.e("scanForDevices ", "deviceName7 " + aylaSetupDevice.dsn)
                            fetchDeviceAccessPoints()
                        } else {
                            Toast.makeText(
                                this@DeviceSSIDChange,
                                "Unable to get the dsn, please restart on boarding ",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    }
                },
                ConnectToNewDeviceErrorListener(this, ssid, password ?: "", securityType)
            )
    }

    override fun connectToNewDeviceDidSucceed(setupDevice: AylaSetupDevice) {
        DeviceHomeActivity._deviceDSN = setupDevice.dsn
    }

    /**
     * Every connect failure shows the generic message; shouldRetry must be non-null.
     */
    override fun connectToNewDeviceDidFail(error: AylaError, shouldRetry: OnRetryCallback?) {
        val message = resources.getString(R.string.txt_desc_failed_connect)
        showRetryDialog("", message, shouldRetry!!)
    }


    /**
     * Maps the device's OEM model to its device type name and updates the description text
     */
    private fun updateDeviceDetails(oemModel: String) {
        Log.e("updateDeviceDetails ", "oemModel " + oemModel)
        // Checks run in order and use substring matches, so a model containing more than one code
        // takes the first matching branch. Any other model falls back to "Outlets".
        if (oemModel.contains("SQR621U1XXW")) {
            DeviceHomeActivity._devicetypeName = "Plug-in Outlets"

        } else if (oemModel.contains("SQR226U1XXW")) {
            DeviceHomeActivity._devicetypeName = "Dimmers"

        } else if (oemModel.contains("SQR141U1XXW")) {
            DeviceHomeActivity._devicetypeName = "Switches"

        } else {
            DeviceHomeActivity._devicetypeName = "Outlets"

        }
        updateText()
    }

    /**
     * "Plug-in Outlets" matches none of the three names tested, so it falls to the plug text. For
     * example, a model containing SQR621U1XXW sets "Plug-in Outlets" and shows
     * txt_select_device_plug, while an unknown model sets "Outlets" and shows the outlet text. A
     * true _isfromScanQRScreen overrides either choice.
     */
    fun updateText() {
        Log.d("DeviceDetailsActivity", "updateText: " + DeviceHomeActivity._devicetypeName)
        if (DeviceHomeActivity._devicetypeName == "Switches") {
            txtSelNetDesc?.text = resources.getString(R.string.txt_select_device_switch)
        } else if (DeviceHomeActivity._devicetypeName == "Dimmers") {
            txtSelNetDesc?.text = resources.getString(R.string.txt_select_device_dimmer)
        } else if (DeviceHomeActivity._devicetypeName == "Outlets") {
            txtSelNetDesc?.text = resources.getString(R.string.txt_select_device_outlet)
        } else {
            txtSelNetDesc?.text = resources.getString(R.string.txt_select_device_plug)
        }
        if (DeviceHomeActivity._isfromScanQRScreen == true) {
            txtSelNetDesc?.text = resources.getString(R.string.txt_select_device_device)
        }
    }

    fun fetchDeviceAccessPoints() {
        // The filter records the names it is asked about in a list made anew on each call, and
        // leaves out the device's own access points.
        val ssids = ArrayList<String>()
        // A successful response goes through act, which onCreate set to this activity, to
        // onCallBackWifiinfo with the stored network name and password; the results themselves are
        // not read.
        DeviceHomeActivity._setup?.fetchDeviceAccessPoints(
            FetchDeviceAccessPointsFilter(ssids),
            object : Response.Listener<AylaWifiScanResults> {
                override fun onResponse(results: AylaWifiScanResults?) {
                    Log.e("scanForDevices ", "AylaWifiScanResults ")
                    (act as Wifiinfo).onCallBackWifiinfo(
                        newWifiName,
                        newWifiPassword, ""
                    )
                }
            },
            FetchDeviceAccessPointsErrorLogger
        )
    }

    /**
     * While retrylimit is below 3, this adds 1 and calls retry at once without showing anything,
     * so from 0 the fourth failure in a row, across any stages, opens the dialog. The title and
     * message set first are not shown while retries remain. Once they run out, the title is
     * cleared and the restart hint appended; OK aborts, resets the counter, clears the stored
     * device SSID and password, and closes the screen.
     */
    fun showRetryDialog(title: String?, message: String?, shouldRetry: OnRetryCallback) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)

        if (retrylimit!! < 3) {
            retrylimit = retrylimit!! + 1
            shouldRetry.retry()
        } else {
            alertDialog.setTitle("")
            alertDialog.setMessage(message + "\n" + resources.getString(R.string.txt_restart))
            alertDialog.setPositiveButton(getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, which ->
                    shouldRetry.abort()
                    retrylimit = 0
                    DeviceHomeActivity._deviceSSIDName = ""
                    DeviceHomeActivity._deviceSSIDPassword = ""
                    finish()
                })
            alertDialog.setCancelable(false)

            val alert = alertDialog.create()
            if (!alert.isShowing) {
                try {
                    alertDialog.create().show()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Abort exits setup but leaves this screen open.
     */
    internal fun onDiscoverDeviceAccessPointsError(error: AylaError) {
        Log.e("scanForDevices ", "deviceerror1 " + error.toString())
        _delegate?.discoverDeviceAPsDidFail(error, object : OnRetryCallback {
            override fun retry() {
                Log.e("scanForDevices ", "retry ");
                discoverDeviceAccessPoints()
            }

            override fun abort() {
                Log.e("scanForDevices ", "abort ");
                exitSetup()
            }
        })
    }

    /**
     * Takes the first result without asking the user. ScanForDevicesListener calls this only with
     * a non-empty array, so index 0 exists.
     */
    override fun scanForDeviceDidSucceed(
        scanForDeviceFoundDevices: Array<ScanResult>,
        callback: OnSelectDeviceScanResultsCallback
    ) {
        val selectedDevice: ScanResult = scanForDeviceFoundDevices[0]
        callback.onSelected(selectedDevice)
    }

    /**
     * Sends the target network to the device over its access point; _setupDevice, ssid and
     * password must be non-null. A fresh token is stored in _setupToken before the request, so the
     * later confirm and register steps use the same one. Errors go to JoinDeviceErrorListener.
     */
    internal fun joinDeviceToService(ssid: String?, password: String?) {
        val delegate = _delegate
        delegate?.joinDeviceToServiceWillStart(DeviceHomeActivity._setupDevice!!, ssid!!)
        _setupToken = ObjectUtils.generateRandomToken(8)
        Log.e("scanForDevices ", "ssid " + ssid)
        DeviceHomeActivity._currentRequest = DeviceHomeActivity._setup?.connectDeviceToService(
            ssid!!,
            password!!,
            _setupToken,
            null,
            null,
            DeviceHomeActivity.connectDeviceToServiceTimeoutInSeconds,
            Response.Listener<AylaWifiStatus> { wifiStatus ->
                Log.e("scanForDevices ", "response ")
                Log.e("scanForDevices ", "joinDeviceToService response")
                // On success the phone leaves AP mode, which leads on to confirmation and
                // registration. createAylaDatumTask starts at once, without waiting for that
                // chain.
                _delegate?.joinDeviceToServiceDidSucceed(wifiStatus)
                disconnectAPMode()
                createAylaDatumTask()
            },
            JoinDeviceErrorListener(this, ssid, password)
        )
    }

    /**
     * Success and failure are handled the same way. When asked, start confirmDeviceConnected with
     * the stored DSN and _setupToken, then call exitSetup right after starting it, without waiting
     * for the confirmation.
     */
    internal fun reconnectToOriginalNetwork(needConfirmDeviceConnected: Boolean) {
        Log.e("scanForDevices ", "reconnectToOriginalNetwork ")
        DeviceHomeActivity._currentRequest =
            DeviceHomeActivity._setup?.reconnectToOriginalNetwork(
                DeviceHomeActivity.reconnectToOriginalNetworkTimeoutInSeconds,
                object : Response.Listener<AylaAPIRequest.EmptyResponse> {
                    override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                        Log.e("scanForDevices ", "reconnectToOriginal " + needConfirmDeviceConnected)
                        if (needConfirmDeviceConnected) {
                            confirmDeviceConnected(
                                DeviceHomeActivity._setupDevice?.dsn,
                                _setupToken
                            )
                        }
                        exitSetup()
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(error: AylaError) {
                        Log.e("scanForDevices ", "errorrecon ")
                        if (needConfirmDeviceConnected) {
                            confirmDeviceConnected(
                                DeviceHomeActivity._setupDevice?.dsn,
                                _setupToken
                            )
                        }
                        exitSetup()
                    }
                }
            )
    }


    /**
     * Either outcome moves on to reconnectToOriginalNetwork(true), so a failed disconnect does not
     * stop confirmation.
     */
    fun disconnectAPMode() {
        DeviceHomeActivity._currentRequest = DeviceHomeActivity._setup?.disconnectAPMode(
            object : Response.Listener<AylaAPIRequest.EmptyResponse> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                    reconnectToOriginalNetwork(true)
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {

                    reconnectToOriginalNetwork(true)
                }
            }
        )
    }


    /**
     * Asks the setup API to confirm the device within
     * confirmDeviceConnectedToCloudTimeoutInSeconds. On a response it copies the registration type
     * and LAN IP onto _setupDevice, when one is stored, and then registers it through the
     * WiserSession device manager. _setupDevice and setupToken must be non-null by then. Errors go
     * to ConfirmDeviceConnectedErrorListener with empty strings in place of nulls.
     */
    internal fun confirmDeviceConnected(dsn: String?, setupToken: String?) {
        Log.e("scanForDevices ", "call confirmDeviceConnection ")
        _delegate?.confirmDeviceConnectedWillStart()
        DeviceHomeActivity._currentRequest = DeviceHomeActivity._setup?.confirmDeviceConnected(
            DeviceHomeActivity.confirmDeviceConnectedToCloudTimeoutInSeconds, dsn, setupToken,
            object : Response.Listener<AylaSetupDevice> {
                override fun onResponse(aylaSetupDevice: AylaSetupDevice?) {
                    Log.e("scanForDevices ", "confirmDeviceConnected response ")
                    if (DeviceHomeActivity._setupDevice != null)
                        DeviceHomeActivity._setupDevice?.registrationType =
                            aylaSetupDevice!!.registrationType
                    if (DeviceHomeActivity._setupDevice != null)
                        DeviceHomeActivity._setupDevice?.lanIp = aylaSetupDevice!!.lanIp
                    _delegate?.confirmDeviceConnectedDidSucceed(
                        DeviceHomeActivity._setupDevice,
                        setupToken
                    )

                    val sessionManager = AylaNetworks.sharedInstance()
                        .getSessionManager("WiserSession")
                    val deviceManager = sessionManager.deviceManager
                    registerDevice(deviceManager, DeviceHomeActivity._setupDevice!!, setupToken!!)
                    Log.d("DeviceDetailsActivity", "confirmDeviceConnected: New SSID updated ")
                }
            }, ConfirmDeviceConnectedErrorListener(this, dsn ?: "", setupToken ?: "")
        )
    }

    /**
     * Error text containing "No address associated with hostname" gets the host-resolution message
     * with the environment string and " )" appended; every other error gets the generic failure.
     */
    override fun confirmDeviceConnectedDidFail(
        error: AylaError,
        shouldRetryCallback: OnRetryCallback
    ) {
        Log.e("scanForDevices ", "confirmDeviceConnectedDidFail")
        var message = resources.getString(R.string.txt_desc_failed_connect)
        if (error.toString().contains("No address associated with hostname")) {
            message =
                resources.getString(R.string.txt_desc_unable_resolve_host) + resources.getString(
                    R.string.environment
                ) + " )"
        } else message = resources.getString(R.string.txt_desc_failed_connect)

        showRetryDialog("", message, shouldRetryCallback)
    }

    /**
     * Builds a registration candidate from the setup device's DSN, LAN IP and registration type
     * plus the setup token, adding the registration token only when present. Success reports to
     * the delegate and starts createAylaDatumTask. Failure goes to RegisterDeviceErrorListener,
     * which keeps the same inputs for a retry.
     */
    internal fun registerDevice(
        deviceManager: AylaDeviceManager, connectedSetupDevice: AylaSetupDevice,
        setupToken: String
    ) {

        _delegate?.registerDeviceWillStart()
        Log.e("scanForDevices ", "registerDevice1")

        deviceManager.deviceWithDSN(connectedSetupDevice.dsn)
        Log.e("scanForDevices ", "registerDevice2")
        val registration = deviceManager.getAylaRegistration()
        val registrationCandidate = AylaRegistrationCandidate()
        registrationCandidate.setDsn(connectedSetupDevice.dsn)
        registrationCandidate.setLanIp(connectedSetupDevice.lanIp)
        registrationCandidate.setSetupToken(setupToken)
        if (connectedSetupDevice.regToken != null) registrationCandidate.setRegistrationToken(
            connectedSetupDevice.regToken
        )
        registrationCandidate.setRegistrationType(connectedSetupDevice.registrationType)
        val registrationTask = registration.registerCandidate(registrationCandidate,
            object : Response.Listener<AylaDevice> {
                override fun onResponse(aylaDevice: AylaDevice?) {
                    Log.e("scanForDevices ", "registerDevice3")
                    _delegate?.registerDeviceDidSucceed(aylaDevice)
                    createAylaDatumTask()
                }
            }, RegisterDeviceErrorListener(this, deviceManager, connectedSetupDevice, setupToken)
        )
        DeviceHomeActivity._currentRequest = registrationTask
    }

    override fun registerDeviceDidSucceed(registeredDevice: AylaDevice?) {

        Toast.makeText(
            this,
            resources.getString(R.string.RegisterDeviceMessage),
            Toast.LENGTH_LONG
        ).show()
        Log.e("scanForDevices ", "registerDeviceDidSucceed")
        // Stores the device in the shared _registeredDevice static after showing the toast.
        DeviceHomeActivity._registeredDevice = registeredDevice

        Log.e("scanForDevices ", "_ayleSetup " + DeviceHomeActivity._registeredDevice?.dsn)
        Log.e(
            "scanForDevices ",
            "_ayleSetup " + DeviceHomeActivity._registeredDevice?.getProductName()
        )
    }


    override fun registerDeviceDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        Log.e("scanForDevices ", "registerDeviceDidFail")
        val title = getString(R.string.failed_connect_device)
        val message = resources.getString(R.string.txt_registration_error)
        showRetryDialog(title, message, shouldRetryCallback)
    }


    /**
     * Three datum writes are sent at once. Each success exits setup and finishes the screen, so
     * the first to finish ends it and the rest land after finish(). A WifiSSID datum that does not
     * exist yet is created instead.
     */
    internal fun createAylaDatumTask() {
        // Values come from the shared statics, so they must hold the new network name and the
        // device's own SSID and password when this runs. It is called both after the join succeeds
        // and after registration succeeds.
        DeviceControlActivity.aylaDevice?.updateDatum("WifiSSID",
            DeviceHomeActivity._targetNetworkSSIDName,
            object : Response.Listener<AylaDatum>
            {
                override fun onResponse(response: AylaDatum) {
                    exitSetup()
                  finish()
                }
            }
            , UpdateWifiSsidDatumErrorListener(this));

        DeviceControlActivity.aylaDevice?.createDatum("DeviceSSIDName",
            DeviceHomeActivity._deviceSSIDName, object : Response.Listener<AylaDatum> {
                override fun onResponse(response: AylaDatum) {
                    exitSetup()
                    finish()
                }
            }, CreateDeviceSsidDatumErrorLogger)
        DeviceControlActivity.aylaDevice?.createDatum("DeviceSSIDPassword",
            DeviceHomeActivity._deviceSSIDPassword, object : Response.Listener<AylaDatum> {
                override fun onResponse(response: AylaDatum) {
                    exitSetup()
                    finish()
                }
            }, CreateDeviceSsidDatumErrorLogger)
    }


    /**
     * Does nothing when no shared setup exists; otherwise the exit request replaces
     * _currentRequest.
     */
    internal fun exitSetup() {
        if (DeviceHomeActivity._setup == null) {
            return
        }
        DeviceHomeActivity._currentRequest = DeviceHomeActivity._setup?.exitSetup(
            ExitSetupResponseListener,
            ExitSetupErrorListener
        )
    }

    /**
     * Returns the first WifiSecurityType, in declaration order, whose name followed by "-" occurs
     * in capabilities; null or no match gives NONE. For example, a type that prints as WPA matches
     * "[WPA-PSK-TKIP][ESS]" because "WPA-" occurs in it.
     */
    fun getSecurityType(capabilities: String?): WifiSecurityType {
        for (value: WifiSecurityType in WifiSecurityType.values()) {
            // Check to see if it's in the scan result's capability string. Usually something like "[WPA2-PSK-CCMP][ESS]"
            if (capabilities != null && capabilities.contains(value.toString() + "-")) {
                return value
            }
        }
        return WifiSecurityType.NONE
    }

    /**
     * Same steps as the no-argument scanForDevices. It builds the shared setup on the WiserSession
     * session only when none exists, logs any failure, and always leaves a placeholder in
     * _currentRequest.
     */
    fun initAylaSetup() {
        if (DeviceHomeActivity._setup == null) {
            try {
                DeviceHomeActivity._setup = AylaSetup(this,AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
                Log.e("scanForDevices ","device selection screen _setup initialization " + DeviceHomeActivity._setup)
            } catch (e: AylaError) {
                Log.e("scanForDevices ", "device selection screen aylaError " + e.toString())
                e.printStackTrace()
            }
        }
        DeviceHomeActivity._currentRequest = AylaAPIRequest.dummyRequest(Any::class.java, null, null)
    }

    /**
     * Starts a chain of three datum fetches: WifiSSID, then DeviceSSIDName, then
     * DeviceSSIDPassword. Each fetch is started by the previous listener, and each value is stored
     * in a DeviceHomeActivity static.
     */
    private fun fetchSSIDAylaDatumTask() {
        DeviceControlActivity.aylaDevice?.fetchAylaDatum("WifiSSID",
            WifiSSIDListener,
            WifiSSIDErrorListener
        );
    }
    /**
     * Factory-resets the device before it is moved; success opens the AP-mode prompt. On failure,
     * a popup explains only hostname-resolution errors, and the spinner is hidden for every error.
     */
    private fun deviceReset() {
        DeviceControlActivity.aylaDevice?.factoryReset(
            object : Response.Listener<AylaAPIRequest.EmptyResponse> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                    Toast.makeText(applicationContext, "  ** factoryReset ** ", Toast.LENGTH_SHORT).show()
                    Log.d("DeviceDetailsActivity", "scanForDevices : Room_Setup: _deviceSSIDName : " + DeviceHomeActivity._deviceSSIDName)
                    showCustomDialogAPMode(resources.getString(R.string.yes_sure), "Device is in AP Mode ?")

                }
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {
                    if (error.toString().contains("No address associated with hostname")) {
                        CommonFunc.errorpopup(
                            this@DeviceSSIDChange,
                            "",
                            resources.getString(R.string.Internet_issue_msg)
                        );

                    }
                    dialog.dismiss()
                    Log.e("FactoryReset ", "error " + error.toString())
                }
            }
        )
    }



    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    fun onBack(view: View) {
        finish()
    }
}

private const val TAG = "DeviceDetailsActivity"
