/*
 * Runs the device onboarding flow in one activity. Each screen is a fragment swapped into a single
 * container by onCallBackDeviceNavigation, which is keyed by tag strings from "screen1" to
 * "screen15". The Ayla setup objects, the chosen Wi-Fi credentials and the device details live in
 * companion-object fields, so every screen and every controller callback reads the same
 * process-wide values. A Wi-Fi choice arrives through onCallBackWifiinfo and is stored before the
 * connecting screen opens; discoverDeviceAPsDidSucceed later hands those stored credentials to the
 * controller. Every controller failure callback goes through showRetryDialog, which retries on its
 * own three times and then asks the user to restart from the first screen.
 */
package com.welvibex.wiser.ui.deviceprovision

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaConnectivity
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AppPermissionError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.setup.AylaSetup
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.deviceprovision.deviceiconsetup.SelectDeviceIconFragment
import com.welvibex.wiser.ui.deviceprovision.interfaces.DeviceNavigation
import com.welvibex.wiser.ui.deviceprovision.interfaces.Wifiinfo
import com.welvibex.wiser.ui.deviceprovision.qrcodesetup.ScanBarcodeFragment
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnPromptForAccessPointPasswordCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnSelectDeviceScanResultsCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupControllerDelegate
import com.welvibex.wiser.ui.deviceprovision.setupdevice.ConnectingToDeviceFragment
import com.welvibex.wiser.ui.deviceprovision.setupdevice.DeviceNameFragment
import com.welvibex.wiser.ui.deviceprovision.setupdevice.FirmwareUpdateFragment
import com.welvibex.wiser.ui.deviceprovision.setuproom.RoomNameFragment
import com.welvibex.wiser.ui.deviceprovision.setuproom.SetupCompletionFragment
import com.welvibex.wiser.ui.deviceprovision.troubleshoot.TroubleshootFragment
import com.welvibex.wiser.ui.deviceprovision.wifisetup.DeviceHiddenNetworkFragment
import com.welvibex.wiser.ui.deviceprovision.wifisetup.DeviceManualSetupNetworkFragment
import com.welvibex.wiser.ui.deviceprovision.wifisetup.DeviceSelectNetworkFragment
import com.welvibex.wiser.ui.home.view.HomeScreenActivity

private const val TAG = "DeviceHomeActivity"

/**
 * Hosts the device onboarding screens and drives the Wi-Fi setup of a new device through its access point.
 */

class DeviceHomeActivity : AppCompatActivity(), DeviceNavigation, Wifiinfo, WiFiSetupControllerDelegate {

    /**
     * Assigned in initView. Until then it is null, and every ?.-chained transaction is skipped
     * without error.
     */
    var fm: FragmentManager? = null
    /**
     * Holds the fragment most recently put into the container. Each branch builds a new one and
     * casts it back to its concrete type for the replace call.
     */
    var fragment: Fragment? = null
    private var imgback: ImageView? = null
    private var txtbacktext: TextView? = null
    private var txttitle: TextView? = null
    private var llgotohome: LinearLayout? = null
    /**
     * Starts the flow at "screen1" and names the back-stack entry for the scanner and connecting
     * transactions. Inside onCallBackDeviceNavigation, the parameter of the same name hides this
     * field.
     */
    private var tagScreen: String = "screen1"
    var cameraPermissionGranted: Boolean? = false
    /**
     * Request code matched in onRequestPermissionsResult. requestLocationPermission uses code 1,
     * so the result of that request falls outside this check.
     */
    var REQUEST_CAMERA_PERMISSION: Int = 203
    /**
     * A single counter shared by every failure callback. Both showRetryDialog and the
     * wrong-password branch of joinDeviceToServiceDidFail add to it.
     */
    private var retryCount: Int? = 0
    /**
     * Mirrors the visibility of the on-screen back arrow. onBackPressed returns early while it is
     * false.
     */
    private var backflag: Boolean? = true

    /**
     * Optional listener that gets the chosen SSID, password and security in onCallBackWifiinfo.
     * When it is null the forward is skipped.
     */
    var updateInterface: UpdateWifiInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.layout_screen_device)

        // Runs before initView so that _delegate and the shared controller exist before the first
        // screen is shown.
        oninitialSetupController()
        initView()

    }

    private fun initView() {
        // Creates _setup if it is missing. This runs before fm is assigned, because it does not
        // touch fragments.
        scanForDevices()
        fm = supportFragmentManager
        // Picks up a fragment already in the container, as after the activity is recreated, or
        // null on a first start. The navigation a few lines below replaces it at once.
        fragment = if (fm != null) fm!!.findFragmentById(R.id.fragment_container_device) else null
        txttitle = findViewById(R.id.txtTitle)
        txtbacktext = findViewById(R.id.txtback)
        imgback = findViewById(R.id.imgback)
        llgotohome = findViewById(R.id.ll_goto_home)
        setBackVisibility(true)
        onCallBackDeviceNavigation(tagScreen)
        // The permission request does not block. The location and Wi-Fi checks below run whatever
        // the user answers.
        requestLocationPermission()

        isLocationEnabled(this)
        // Both dialogs can appear one after the other when location and Wi-Fi are both off.
        if (!isLocationEnabled(this)) {
            showLocationWifiDialog(resources.getString(R.string.txt_title_location), resources.getString(R.string.txt_desc_location))
        }
        if (wifiState() == false) {
            val msg = resources.getString(R.string.txt_desc_wifi)
            var title = resources.getString(R.string.txt_title_wifi)
            showLocationWifiDialog(title, msg)
        }
    }

    /**
     * Dispatches on exact tag equality. An unknown tag only resets the back arrow to visible and
     * hides the home link. Each fragment branch calls replace and pushes a back-stack entry named
     * by the tag, so each visit adds one more entry.
     */
    override fun onCallBackDeviceNavigation(tagScreen: String) {
        Log.d("DeviceHomeActivity","scanForDevices onCallBackDeviceNavigation: tagScreen : "+tagScreen)
        // These defaults apply to every tag. Later branches hide the back arrow again, or show the
        // home link, where needed.
        setBackVisibility(true)
        llgotohome?.setVisibility(View.GONE)
        if (tagScreen.equals("screen1")) {
            llgotohome?.setVisibility(View.VISIBLE)
            txttitle?.text=resources.getString(R.string.Title_YourHome)
            // Returning to the first screen clears the Wi-Fi credentials and icon name, so a new
            // onboarding run starts empty.
            _deviceSSIDName = ""
            _deviceSSIDPassword = ""
            _deviceIconName = ""
            fragment = DeviceHomeFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as DeviceHomeFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen2")) {
            scanForDevices()
            // Clearing this flag lets deviceSetup fall back to the title for the device type
            // instead of the generic QR-flow title.
            _isfromScanQRScreen = false
            txttitle?.text=resources.getString(R.string.Title_AddDevices)
            fragment = AddDeviceFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as AddDeviceFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen3")) {
            // deviceSetup sets the toolbar title from _devicetypeName and _isfromScanQRScreen
            // before the new fragment appears.
            deviceSetup()
            scanForDevices()
            fragment = DeviceJoinModeFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as DeviceJoinModeFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen4")) {
            deviceSetup()
            fragment = DeviceSelectNetworkFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as DeviceSelectNetworkFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen5")) {
            deviceSetup()
            fragment = DeviceHiddenNetworkFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as DeviceHiddenNetworkFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen6")) {
            deviceSetup()
            // Connecting is one of the steps where back is blocked, together with naming, icon
            // selection and completion.
            setBackVisibility(false)
            fragment = ConnectingToDeviceFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as ConnectingToDeviceFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen7")) {
            deviceSetup()
            fragment = FirmwareUpdateFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as FirmwareUpdateFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen8")) {
            Log.e("DeviceHomeActivity","onCallBackDeviceNavigation: finish 1")
            // When the "from" intent extra names DeviceDetailsActivity, the flow ends here instead
            // of going on to naming. _setup is cleared so the next run builds a new AylaSetup.
            if (intent.getStringExtra("from") == "DeviceDetailsActivity"){
                _setup = null
                finish()
            } else {
                deviceSetup()
                setBackVisibility(false)
                fragment = DeviceNameFragment()
                fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as DeviceNameFragment)?.addToBackStack(tagScreen)?.commit()
            }
        } else if (tagScreen.equals("screen9")) {
            deviceSetup()
            setBackVisibility(false)
            fragment = SelectDeviceIconFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as SelectDeviceIconFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen10")) {
            deviceSetup()
            fragment = RoomNameFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as RoomNameFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen11")) {
            deviceSetup()
            setBackVisibility(false)
            fragment = SetupCompletionFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as SetupCompletionFragment)?.addToBackStack(tagScreen)?.commit()

        } else if (tagScreen.equals("screen12")) {
            // CLEAR_TASK with NEW_TASK removes the activities in the current task before the home
            // screen starts, which is why no finish call is needed here.
            val intent = Intent(this, HomeScreenActivity::class.java);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            onboardingsuccess = true
            _setup = null
        } else if (tagScreen.equals("screen13")) {
            // The QR scanner opens either right away, when the camera is already granted, or from
            // onRequestPermissionsResult after the user grants it.
            requestPermission()
        } else if (tagScreen.equals("screen14")) {
            deviceSetup()
            fragment = DeviceManualSetupNetworkFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as DeviceManualSetupNetworkFragment)?.addToBackStack(tagScreen)?.commit()
        } else if (tagScreen.equals("screen15")) {
            // Troubleshooting keeps its own title and skips deviceSetup, so the type-based title
            // is not applied.
            txttitle?.text=resources.getString(R.string.troubleshoot)
            fragment = TroubleshootFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as TroubleshootFragment)?.addToBackStack(tagScreen)?.commit()
        }
    }

    override //Receive permissions.
    /**
     * Handles only the camera request code. Whatever the outcome, the flag starts out false and
     * becomes true only after the scanner fragment is committed.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        cameraPermissionGranted = false
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("DeviceHomeActivity","onRequestPermissionsResult: Granted")
                txttitle?.text=resources.getString(R.string.Title_ScanCode)

                // Repeats the granted branch of requestPermission, so the two paths open the
                // scanner the same way. Keep them in step when changing either one.
                _deviceSSIDName = ""
                _deviceSSIDPassword = ""
                fragment = ScanBarcodeFragment()
                fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as ScanBarcodeFragment)?.addToBackStack(tagScreen)?.commit()
                cameraPermissionGranted = true
            } else {
                // On denial, a dialog points the user to the app's settings page, since the
                // request may not be shown again.
                showLocationMsg(
                    resources.getString(R.string.CameraPermissions),
                    resources.getString(R.string.ScanQRMessage)
                )
            }
        }
    }

    /**
     * Non-cancelable dialog. Its positive button opens this app's details page in system settings
     * through a "package:" URI built from the application's package name.
     */
    fun showLocationMsg(title: String?, msg: String?) {
        val alertDialog = AlertDialog.Builder(this@DeviceHomeActivity)
        alertDialog.setTitle(title)
        alertDialog.setMessage(msg)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(this@DeviceHomeActivity.getString(R.string.Settings),
            { di, i ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse("package:" + application.packageName)
                intent.data = uri
                startActivity(intent)
            }
        )
        alertDialog.setNegativeButton(this@DeviceHomeActivity.getString(R.string.cancel),
            { di, i ->
                alertDialog.create().dismiss()
            }
        )
        // alert is a freshly created dialog that has never been shown, so isShowing is false and a
        // second dialog from the same builder is shown.
        val alert = alertDialog.create()
        if (!alert.isShowing) {
            alertDialog.create().show()
        }

    }

    /**
     * When the camera is not granted, this asks with code 203 and the outcome arrives in
     * onRequestPermissionsResult. Otherwise it opens the scanner at once.
     */
    fun requestPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        } else {
            Log.d("DeviceHomeActivity","onRequestPermissionsResult: Granted")
            txttitle?.text=resources.getString(R.string.Title_ScanCode)
            _deviceSSIDName = ""
            _deviceSSIDPassword = ""
            fragment = ScanBarcodeFragment()
            fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as ScanBarcodeFragment)?.addToBackStack(tagScreen)?.commit()
            cameraPermissionGranted = true
        }
    }

    //==============Back Navigation======
    private fun setBackVisibility(flag: Boolean) {
        // Sets backflag and the arrow's visibility together, so the back key and the on-screen
        // arrow stay blocked or allowed at the same time.
        if (flag == true) {
            backflag = true
            imgback?.visibility = View.VISIBLE
            txtbacktext?.visibility = View.VISIBLE
        } else {
            backflag = false
            imgback?.visibility = View.GONE
            txtbacktext?.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // The back key is ignored while setBackVisibility(false) is in force, such as during
        // connecting or naming, so those steps cannot be left midway.
        if (backflag == false) {
            return
        }
        // A non-empty _tagScreen sends back to that screen and is then cleared, so the next back
        // press finishes the activity unless another tag is stored first.
        if (!_tagScreen.equals("")) {
            onCallBackDeviceNavigation(_tagScreen!!)
            _tagScreen = ""
        } else {
            // Dropping _setup makes scanForDevices build a new AylaSetup the next time the flow
            // starts.
            _setup = null
            finish()
        }
    }

    /**
     * Takes the network the user chose. It forwards the values to updateInterface, stores them in
     * the companion, then opens the connecting screen with back blocked, just as the "screen6"
     * branch does.
     */
    override fun onCallBackWifiinfo(wifissid: String, wifipassword: String, wifisecure: String) {
        Log.e("scanForDevices  ", "ssid " + wifissid)

        val aylaConnectivity = AylaConnectivity(this)
        val currentAylaConnectivityListener: AylaConnectivity.AylaConnectivityListener =
            object : AylaConnectivity.AylaConnectivityListener {
                override fun connectivityChanged(connected: Boolean, wasConnected: Boolean) {
                    if (this@DeviceHomeActivity == null) return
                }
            }

        aylaConnectivity.registerListener(currentAylaConnectivityListener)
        aylaConnectivity.startMonitoring(this)
        if (updateInterface != null) {
            updateInterface?.updateWifiInfo(wifissid, wifipassword, wifisecure)
        }
        // discoverDeviceAPsDidSucceed reads these fields when the controller asks for the target
        // network password, so they must be set before the connect step reaches that point.
        DeviceHomeActivity._targetNetworkSSIDName = wifissid
        DeviceHomeActivity._targetNetworkPassword = wifipassword
        DeviceHomeActivity.wifisecurity = wifisecure

        deviceSetup()
        setBackVisibility(false)
        fragment = ConnectingToDeviceFragment()
        // The back-stack entry is named by the field tagScreen, not by "screen6".
        fm?.beginTransaction()?.replace(R.id.fragment_container_device, fragment as ConnectingToDeviceFragment)?.addToBackStack(tagScreen)?.commit()



    }

    /**
     * Implemented by whatever object is assigned to updateInterface, to receive the Wi-Fi values
     * chosen on the network screens.
     */
    interface UpdateWifiInfo{
        fun updateWifiInfo(wifissid: String, wifipassword: String, wifisecurity: String)
    }



    /**
     * Process-wide onboarding state that outlives any one activity instance. Values carry over
     * between runs unless they are reset: "screen1" clears the credentials and icon, and the exit
     * paths null _setup.
     */
    companion object {
        /**
         * Must name the same session as the "WiserSession" literal in scanForDevices, because both
         * look up the Ayla session manager.
         */
        var SESSION_NAME: String? = "WiserSession"
        var _deviceName: String? = ""
        var _deviceRoomName: String? = ""
        var _tagScreen: String? = ""

        var _deviceSSIDName: String? = ""
        var _deviceSSIDPassword: String? = ""
        var _deviceIconName: String? = ""
        var _devicetypeName: String? = ""

        var _registeredDevice: AylaDevice? = null

        var onboardingsuccess: Boolean? = false
        var _isfromScanQRScreen: Boolean? = false

        /**
         * oninitialSetupController sets the flag on the controller's own params, not this field.
         */
        var discoverOnly24GHzNetworks: Boolean = false


        var wifisecurity: String? = ""

        var _targetNetworkSSIDName: String? = ""
        var _newTargetNetworkSSIDName: String? = ""
        var _targetNetworkPassword: String? = ""

        var scanForDeviceTimeoutInSeconds = 15
        var connectToNewDeviceTimeoutInSeconds = 10
        var connectDeviceToServiceTimeoutInSeconds = 60
        var reconnectToOriginalNetworkTimeoutInSeconds = 15
        var confirmDeviceConnectedToCloudTimeoutInSeconds = 30

        var delayTimeToFetchDeviceScanAccessPointsInSeconds = 15

        /**
         * Built only once per process. Later activity instances reuse it and only replace
         * _delegate with themselves.
         */
        var _setupController: WiFiSetupController? = null
        var _delegate: WiFiSetupControllerDelegate? = null

        var _setupDevice: AylaSetupDevice? = null
        /**
         * scanForDevices overwrites this with a dummy request on every call.
         */
        var _currentRequest: AylaAPIRequest<*>? = null
        var _setup: AylaSetup? = null
        var _deviceDSN: String? = ""
        var _handler: Handler? = null
    }

    /**
     * Always points _delegate at the current activity. It builds the controller only when none
     * exists yet, and passes this activity at construction.
     */
    fun oninitialSetupController() {
        _delegate = this

        if (_setupController == null) {
            try {
                val sessionManager = AylaNetworks.sharedInstance().getSessionManager(SESSION_NAME)
                // Create the SetupController with this activity's context, the session manager, and this activity as delegate
                val setup = AylaSetup(this, sessionManager)
                _setupController = WiFiSetupController(sessionManager, setup, this)
                _setupController?.params?.discoverOnly24GHzNetworks = false
            } catch (e: AylaError) {
                // Something went wrong..
                if (e !is AppPermissionError) {
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }

                return
            }
        }
    }

    override fun connectToNewDeviceWillStart() {

    }

    /**
     * The order of the scan list decides which device is chosen when several are in range.
     */
    override fun scanForDeviceDidSucceed(scannedDevices: Array<out ScanResult>,
                                         callback: OnSelectDeviceScanResultsCallback) {
        // We found devices - connect to the first one in the list.
        callback.onSelected(scannedDevices[0])
    }

    /**
     * Scan failures reuse the shared retry counter, so they count toward the restart dialog
     * together with later steps.
     */
    override fun scanForDeviceDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback?) {
        val title: String = resources.getString(R.string.txt_title_scan)
        val text: String = resources.getString(R.string.txt_desc_nodevice)
        showRetryDialog(title, text, shouldRetryCallback!!)
    }

    override fun connectToNewDeviceDidSucceed(setupDevice: AylaSetupDevice) {
        // The DSN is kept in the companion for the screens that follow.
        _deviceDSN = setupDevice.dsn
    }

    override fun connectToNewDeviceDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback?) {
        val text: String = resources.getString(R.string.txt_desc_failed_connect)
        val title: String = ""
        showRetryDialog(title, text, shouldRetryCallback!!)
    }

    override fun discoverDeviceAPsWillStart() {
        Log.e("scanForDevices ", "discoverDeviceAPsWillStart")
    }

    override fun discoverDeviceAPsDidSucceed(discoveredDeviceAPs: Array<out AylaWifiScanResults.Result>,
                                             callback: OnPromptForAccessPointPasswordCallback) {
        for (ap in discoveredDeviceAPs) {
            if (TextUtils.equals(_targetNetworkSSIDName, ap.ssid)) {
                break
            }
        }
        // The stored network credentials are passed on whether or not the SSID was among the scanned APs.
        callback.onPasswordReceived(_targetNetworkSSIDName, _targetNetworkPassword)
    }


    override fun scanForDeviceWillStart() {

    }

    /**
     * The message is chosen by substring of error.toString(), and the first matching branch wins.
     * A wrong-password error adds 1 here and showRetryDialog adds 1 more. From 0, the first
     * failure leaves the count at 2 after the silent retry, and the second failure reaches 3, so
     * the restart dialog appears on the second wrong-password failure instead of the fourth.
     */
    override fun joinDeviceToServiceDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        val text: String
        var title: String = ""
        Log.e("scanForDevicesggg ", "joinDeviceToServiceDidFail " + error.toString())
        when {
            error.toString().contains("polling wifi status timed out") -> {
                text = resources.getString(R.string.txt_desc_ap_session_timeout)
            }
            error.toString().contains("Request timed out") -> {
                text = resources.getString(R.string.txt_desc_failed_connect_timeout)
            }
            error.toString().contains("invalid key") || error.toString().contains("ConnectionTimedOut") -> {
                text = resources.getString(R.string.Onboarding_ErrorIncorrectWifiPassword)
                retryCount = retryCount?.plus(1)
            }
            else -> {
                text = resources.getString(R.string.txt_desc_failed_connect)
            }
        }
        showRetryDialog(title, text, shouldRetryCallback)
    }

    override fun discoverDeviceAPsDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        Log.e("scanForDevices ", "discoverDeviceAPsDidFail")
        val text: String
        var title: String = ""

        // Only the "No APs found" case gets its own title; every other failure keeps an empty
        // title.
        if (error.toString().contains("No APs found")) {
            title = this@DeviceHomeActivity.getString(R.string.failed_connect_device)
            text = resources.getString(R.string.txt_desc_no_ap_found)

        } else {
            text = resources.getString(R.string.txt_desc_failed_connect)
        }

        showRetryDialog(title, text, shouldRetryCallback)
    }

    override fun confirmDeviceConnectedDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        Log.e("scanForDevices ", "confirmDeviceConnectedDidFail")
        val title: String = ""
        var text: String = resources.getString(R.string.txt_desc_failed_connect)

        // A host-resolution failure appends the environment string and a closing " )" to the
        // message. Any other error keeps the generic failure text.
        if (error.toString().contains("No address associated with hostname")) {
            text = resources.getString(R.string.txt_desc_unable_resolve_host) +
                    resources.getString(R.string.environment) + " )"

        } else {
            text = resources.getString(R.string.txt_desc_failed_connect)
        }

        showRetryDialog(title, text, shouldRetryCallback)
    }

    override fun registerDeviceDidFail(error: AylaError, shouldRetryCallback: OnRetryCallback) {
        Log.e("scanForDevices ", "registerDeviceDidFail")
        // Registration failures always use the same title and message, whatever the error.
        val title = this@DeviceHomeActivity.getString(R.string.failed_connect_device)
        val text = resources.getString(R.string.txt_registration_error)
        showRetryDialog(title, text, shouldRetryCallback)
    }

    override fun registerDeviceDidSucceed(registeredDevice: AylaDevice?) {
        Log.e("scanForDevices ", "registerDeviceDidSucceed")
        // Kept in the companion so later screens can read the registered device, such as its DSN
        // and product name.
        _registeredDevice = registeredDevice
        Log.e("scanForDevices ", "_ayleSetup "+_registeredDevice?.dsn)
        Log.e("scanForDevices ", "_ayleSetup "+_registeredDevice?.productName)

    }

    /**
     * During the silent retries no dialog is built or shown, so title and message matter only on
     * the restart path, which clears the title anyway.
     */
    fun showRetryDialog(title: String?, message: String?, shouldRetryCallback: OnRetryCallback) {
        Log.d("DeviceHomeActivity","showRetryDialog: ")
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle(title)
        dialog.setMessage(message)


        // retryCount is shared by every failing step and is only reset to 0 by the OK button
        // below. The first three failures retry silently after 2000 ms. From the fourth on, a
        // non-cancelable dialog asks the user to restart.
        if (retryCount!! < 3) {
            // Handler() binds to the looper of the calling thread and throws on a thread that has
            // none. The delayed retry then runs on that same thread.
            val handler = Handler()
            handler.postDelayed({
                retryCount=retryCount?.plus(1)
                shouldRetryCallback.retry()
                Log.d("DeviceHomeActivity","showRetryDialog: retrylimit : "+retryCount.toString())
            }, 2000)

        } else {
            dialog.setTitle("")
            dialog.setMessage(message + "\n" + resources.getString(R.string.txt_restart))
            dialog.setPositiveButton(this@DeviceHomeActivity.getString(R.string.ok)) { dialog2, which ->
                shouldRetryCallback.abort()
                retryCount = 0
                _deviceSSIDName = ""
                _deviceSSIDPassword = ""
                onCallBackDeviceNavigation("screen1")
            }
            dialog.setCancelable(false)
            val alert = dialog.create()
            if (!alert.isShowing) {
                dialog.create().show()
            }


        }

    }

    /**
     * Creates _setup lazily with the "WiserSession" session. If an AylaError occurs, _setup stays
     * null and the next call tries again. _currentRequest is replaced whether or not setup
     * succeeded.
     */
    fun scanForDevices() {
        if (_setup == null) {
            try {
                _setup = AylaSetup(this, AylaNetworks.sharedInstance().getSessionManager("WiserSession"))
                Log.e("scanForDevices "," _setup initialization "+ _setup)
            } catch (aylaError: AylaError) {
                Log.e("scanForDevices "," aylaError "+ aylaError.toString())
                aylaError.printStackTrace()

            }

        }
        _currentRequest = AylaAPIRequest.dummyRequest(Any::class.java, null, null)
    }

    /**
     * deviceSetup To Display Switches,Dimmers,Outlets,Plugin Outlets
     * */
    private fun deviceSetup() {
        // Any value other than the three named types, including an empty or null name, gets the
        // plug-in outlet title.
        if (_devicetypeName.equals("Switches")) {
            txttitle?.text=resources.getString(R.string.SwitchSetup)
        } else if (_devicetypeName.equals("Dimmers")) {
            txttitle?.text=resources.getString(R.string.DimmerSetup)
        } else if (_devicetypeName.equals("Outlets")) {
            txttitle?.text=resources.getString(R.string.OutletSetup)
        } else {
            txttitle?.text=resources.getString(R.string.PluginOutletSetup)
        }

        // Checked last, so the QR flow's generic title overrides the type-based one.
        if (_isfromScanQRScreen == true) {
            txttitle?.text=resources.getString(R.string.DeviceSetup)
        }
    }

    /**
     * A missing fine-location, coarse-location or camera grant triggers one request for fine
     * location and camera under code 1. For example, when only coarse location is missing, coarse
     * is still not among the permissions asked for.
     */
    private fun requestLocationPermission() {
        // Ayla App Permissions
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
                ), 1
            )

        }
    }

    /**
     * On API 28 and above, this asks LocationManager directly. Older versions read
     * Settings.Secure.LOCATION_MODE, where 0 means off and is also the default when the setting is
     * absent.
     */
    fun isLocationEnabled(context: Context): Boolean {
        var locationMode = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationMode = locationManager.isLocationEnabled
        } else if (Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                0
            ) != 0
        ) {
            locationMode = true
        }
        return locationMode
    }

    /**
     * Reads the Wi-Fi service from the application context, so it does not depend on this
     * activity's lifetime.
     */
    fun wifiState(): Boolean {
        val wifiManager: WifiManager? =
            applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager!!.isWifiEnabled
    }

    /**
     * The positive button opens location settings only when the title equals "Location"; any other
     * title opens Wi-Fi settings. Cancel just closes the dialog.
     */
    fun showLocationWifiDialog(title: String?, message: String?) {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.setPositiveButton(
            this@DeviceHomeActivity.getString(R.string.ok),
            { dialog, which ->
                if (title.equals("Location")) {
                    val intent =
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    this@DeviceHomeActivity.startActivity(intent)
                } else {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    this@DeviceHomeActivity.startActivity(intent)
                }
            })
        dialog.setNegativeButton(this@DeviceHomeActivity.getString(R.string.cancel),
            { dialog, which -> })

        dialog.create().show()
    }

    /**
     * Same rule as onBackPressed but without the backflag check. Its View parameter matches the
     * signature an XML onClick handler needs.
     */
    fun onBack( v: View){
        if (!_tagScreen.equals("")) {
            onCallBackDeviceNavigation(_tagScreen!!)
            _tagScreen = ""
        } else {
            _setup = null
            finish()
        }

    }

    /**
     * Asks for confirmation before leaving the flow; showDialog decides where "Yes" leads.
     */
    fun gotoHomeScreen(v:View){
        showDialog(resources.getString(R.string.Alert_areYouSure),resources.getString(R.string.skip_msg))
    }
    //=========Dialog==========//
    fun showDialog(title: String?, message: String?) {
        // On "Yes", a flow started from DeviceDetailsActivity just finishes. Otherwise "screen12"
        // clears the task and opens the home screen. Cancel changes nothing.
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this@DeviceHomeActivity)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.setPositiveButton(
            this@DeviceHomeActivity.getString(R.string.Alert_Yes),
            { dialog, which ->
                if (intent.getStringExtra("from") == "DeviceDetailsActivity"){
                    Log.e("DeviceHomeActivity","onCallBackDeviceNavigation: finish 2")
                    _setup = null
                    finish()
                } else {
                    onCallBackDeviceNavigation("screen12")

                }
            }
        )
        dialog.setNegativeButton(this@DeviceHomeActivity.getString(R.string.cancel),
            { dialog, which -> })

        dialog.create().show()
    }
}
