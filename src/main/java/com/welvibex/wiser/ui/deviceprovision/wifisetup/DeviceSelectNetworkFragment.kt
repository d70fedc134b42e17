/*
 * Lists nearby Wi-Fi networks, asks the user to join the device's own access point, then drives
 * the Ayla setup sequence to onboard it. Each onResume registers a WifiReceiver and starts a
 * platform scan, and each scan broadcast refills the list. Separately, 2000 ms after the view is
 * built, a dialog offers to join _deviceSSIDName. Join runs scanForDevices, then
 * connectToNewDevice, then fetchDeviceAccessPoints, which lists the networks the device itself can
 * see. Steps share state through the DeviceHomeActivity companion fields (_setup, _currentRequest,
 * _setupDevice, _deviceSSIDName), so _deviceSSIDName and _deviceSSIDPassword must be set before
 * the view is created.
 */
package com.welvibex.wiser.ui.deviceprovision.wifisetup

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.PreconditionError
import com.aylanetworks.aylasdk.setup.AylaSetup
import com.aylanetworks.aylasdk.setup.AylaSetup.WifiSecurityType
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._currentRequest
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._delegate
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._deviceSSIDName
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._deviceSSIDPassword
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._devicetypeName
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._isfromScanQRScreen
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._setup
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._setupDevice
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion._tagScreen
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion.connectToNewDeviceTimeoutInSeconds
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion.discoverOnly24GHzNetworks
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity.Companion.scanForDeviceTimeoutInSeconds
import com.welvibex.wiser.ui.deviceprovision.interfaces.DeviceNavigation
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnSelectDeviceScanResultsCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupControllerDelegate

/**
 * Screen-to-screen moves go through deviceNavigation with a string tag, and onAttach guarantees
 * that it is set.
 */
class DeviceSelectNetworkFragment : BaseFragment(), WiFiSetupControllerDelegate {
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Recreated on every onResume and unregistered in onPause, so at most one instance is
     * registered at a time.
     */
    var receiverWifi: WifiReceiver? = null
    var wifiManager: WifiManager? = null
    private var txtcantSeeNet: TextView? = null
    var txtSelNetDesc: TextView? = null
    private var progressBar2: ProgressBar? = null
    /**
     * Passed by value into each new WifiReceiver, so only the receiver's own copy changes when it
     * sees the device SSID.
     */
    private var condeviceFlag = false
    /**
     * Captured in onCreateView and later read by the fetchDeviceAccessPoints listener to build the
     * adapter.
     */
    private var act: FragmentActivity? = null
    /**
     * Tag sent to navigation when the user taps the "can't see network" text.
     */
    private var tagScreen = "screen14"
    /**
     * A Handler built without a looper binds to the creating thread's looper; here it holds only
     * the delayed join-dialog post.
     */
    private val handler = Handler()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement DeviceNavigation; any other host makes attach fail with
        // a RuntimeException carrying the context's string.
        if (context is DeviceNavigation) {
            deviceNavigation = context
        } else {
            throw RuntimeException(context.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(
            R.layout.layout_screen_device_selectnetwork,
            container,
            false
        )
        initViews()
        // Set after initViews returns, so code that reads act runs later, such as network
        // callbacks.
        act = activity
        return rootView
    }

    private fun initViews() {
        txtcantSeeNet = rootView?.findViewById(R.id.txtcantSeeNet)
        txtSelNetDesc = rootView?.findViewById(R.id.txtSelNetDesc)
        progressBar2 = rootView?.findViewById(R.id.progressBar2)
        // Needs an attached context, because the unchecked cast cannot accept a missing service.
        wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView?.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.HORIZONTAL
            )
        )
        recyclerView?.setLayoutManager(linearLayoutManager)
        txtcantSeeNet?.setOnClickListener { deviceNavigation?.onCallBackDeviceNavigation(tagScreen) }
        // The !! makes a null _deviceSSIDName throw here, before any dialog is scheduled.
        Log.e("CheckIOTDevice ", "SSID ${_deviceSSIDName!!}")

        txtSelNetDesc?.setText(resources.getString(R.string.connect_to_device))
                progressBar2?.visibility = View.VISIBLE
                // The join prompt appears 2000 ms after the view is built, unless the view is
                // destroyed first (onDestroyView removes it).
                handler.postDelayed({
                    showCustomDialog(
                        requireActivity(),
                        _deviceSSIDName!!, _deviceSSIDPassword!!
                    )
                    progressBar2?.visibility = View.GONE
                }, 2000)
        // Writes the shared companion tag as this screen builds its views.
        _tagScreen = "screen3"
    }

    override fun onResume() {
        super.onResume()
        // The receiver captures the recyclerView, flag and activity as they stand at resume time.
        receiverWifi = WifiReceiver(
            wifiManager!!,
            recyclerView,
            condeviceFlag,
            activity
        )
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        activity?.registerReceiver(receiverWifi, intentFilter)
        // startScan only requests a scan; results arrive later as a SCAN_RESULTS_AVAILABLE_ACTION
        // broadcast to receiverWifi.
        getWifi()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume.
        activity?.unregisterReceiver(receiverWifi)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token clears every pending post on this handler, including the join dialog.
        handler.removeCallbacksAndMessages(null)
    }

    private fun getWifi() {
        wifiManager?.startScan()
    }

    /**
     * Join shows the progress bar and starts the device scan with the given credentials, while
     * Cancel navigates with the tag "screen3".
     */
    private fun showCustomDialog(context: Activity, deviceSSID: String, devicePassword: String) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_screen_connectdevice_popup, null, false
        )

        val txtJoin = view.findViewById<TextView>(R.id.txtJoin)
        val txtCancel = view.findViewById<TextView>(R.id.txtCancel)
        val txtconnectDev = view.findViewById<TextView>(R.id.textView23)
        // The message is the resource text, a space, the SSID and a question mark.
        val connectWifi =
            resources.getString(R.string.txt_wiser_home_tojoin) + " " + deviceSSID + "?"
        txtconnectDev?.text = connectWifi
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.show()
        txtJoin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                progressBar2?.visibility = View.VISIBLE
                alertDialog.dismiss()
                Log.e("OnboardingDevice ", "first $deviceSSID")
                // The password is carried unchanged through scanForDevices to connectToNewDevice.
                oncallbackconnectToWifi(deviceSSID, devicePassword)
            }
        })
        txtCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                alertDialog.dismiss()

                if (deviceNavigation != null) {
                    deviceNavigation?.onCallBackDeviceNavigation("screen3")
                }
            }
        })
    }

    private fun oncallbackconnectToWifi(deviceSSID: String, devicePassword: String) {
        scanForDevices(deviceSSID, devicePassword)
    }


    /**
     * Asks the SDK for access points whose SSID contains the device name. The result goes to
     * _delegate, which either picks one through onSelected or offers retry and abort.
     */
    fun scanForDevices(deviceName: String, devicePassword: String) {
        _delegate?.scanForDeviceWillStart()
        // The predicate below reads the shared field when it runs, so this assignment fixes what
        // it matches.
        _deviceSSIDName = deviceName
        Log.e("scanForDevices ", "deviceName ")
        if (_setup != null) {
            Log.e("scanForDevices ", "_setup $_setup")
        } else {
            Log.e("scanForDevices ", "_setup is null ")
            // If creation fails, _setup stays null, the ?. call below does not run, and
            // _currentRequest becomes null.
            initAylaSetup()
        }
        // The match is a substring test: with a device name of "Dev", both "Dev" and "MyDev-2"
        // pass.
        _currentRequest = _setup?.scanForAccessPoints(scanForDeviceTimeoutInSeconds,
            AylaPredicate<ScanResult> { r -> r.SSID.contains(_deviceSSIDName!!) },
            Response.Listener<Array<ScanResult>> { results ->
                if (results != null && results.size > 0) {
                    Log.e("scanForDevices ", "deviceName1 ")

                    // The delegate chooses a result, and the security type is derived from that
                    // result's capabilities string.
                    _delegate?.scanForDeviceDidSucceed(results, object : OnSelectDeviceScanResultsCallback {
                        override fun onSelected(result: ScanResult) {
                            Log.e("scanForDevices ", "deviceName2 " + getSecurityType(result.capabilities))
                            connectToNewDevice(result.SSID, devicePassword, getSecurityType(result.capabilities))
                        }
                    })
                } else {
                    Log.e("scanForDevices ", "No device found ")

                    // A null or empty result is turned into a PreconditionError, so the user gets
                    // the same retry path as for an SDK error.
                    val e = PreconditionError("No device found")
                    _delegate?.scanForDeviceDidFail(e, object : OnRetryCallback {
                        override fun retry() {
                            // Retry repeats the scan with the original name and password, while
                            // abort does nothing.
                            scanForDevices(deviceName, devicePassword)
                            txtSelNetDesc?.setText(resources.getString(R.string.retrying_to_connect_to_device))
                            Log.e("scanForDevices ", "deviceName4 ")
                        }

                        override fun abort() {}
                    })
                }
            },
            ErrorListener { error ->
                _delegate?.scanForDeviceDidFail(error, object : OnRetryCallback {
                    override fun retry() {
                        scanForDevices(deviceName, devicePassword)
                        txtSelNetDesc?.setText(resources.getString(R.string.retrying_to_connect_to_device))
                        Log.e("scanForDevices ", "deviceName5 ")
                    }

                    override fun abort() {}
                })
                Log.e("scanForDevices ", "ErrorListener $error")
            })
    }

    /**
     * ssid and securityType must be non-null, because the !! throws otherwise. A retry calls this
     * again with the same three values.
     */
    protected fun connectToNewDevice(ssid: String?, password: String?, securityType: WifiSecurityType?) {
        Log.e("scanForDevices ", "deviceName6 ")
        _delegate?.connectToNewDeviceWillStart()
        _currentRequest = _setup?.connectToNewDevice(
            ssid!!,
            password,
            securityType!!,
            connectToNewDeviceTimeoutInSeconds,
            Response.Listener<AylaSetupDevice> { setupDevice: AylaSetupDevice ->
                val dsn: String = setupDevice.dsn
                // A DSN of only whitespace counts as a failed join: the user sees a toast and is
                // sent back to "screen3".
                if (dsn.trim() != "") {
                    _setupDevice = setupDevice
                    _delegate?.connectToNewDeviceDidSucceed(setupDevice)
                    Log.e("scanForDevices ", "deviceName7 " + setupDevice.dsn)
                    // The device is stored in _setupDevice for later steps before its visible
                    // networks are requested.
                    fetchDeviceAccessPoints(activity)
                } else {
                    Toast.makeText(
                        activity,
                        "Unable to get the dsn, please restart on boarding ",
                        Toast.LENGTH_LONG
                    ).show()
                    if (deviceNavigation != null) {
                        deviceNavigation?.onCallBackDeviceNavigation("screen3")
                    }
                }
            },
            ErrorListener { error: AylaError ->
                _delegate?.connectToNewDeviceDidFail(
                    error,
                    object : OnRetryCallback {
                        override fun retry() {
                            connectToNewDevice(ssid, password, securityType)
                        }

                        override fun abort() {}
                    })
            })
    }

    /**
     * The comparisons are case-sensitive because ignoreCase is false, and any other type name
     * falls through to the plug text.
     */
    fun updateText(){
        if (_devicetypeName.equals("Switches", false)) {
            txtSelNetDesc?.setText(resources.getString(R.string.txt_select_device_switch))
        } else if (_devicetypeName.equals("Dimmers", false)) {
            txtSelNetDesc?.setText(resources.getString(R.string.txt_select_device_dimmer))
        }else if (_devicetypeName.equals("Outlets", false)) {
            txtSelNetDesc?.setText(resources.getString(R.string.txt_select_device_outlet))
        } else {
            txtSelNetDesc?.setText(resources.getString(R.string.txt_select_device_plug))
        }
        // The == true test treats a null flag as false. When the flag is true, this text replaces
        // whichever one was set above.
        if(_isfromScanQRScreen == true){
            txtSelNetDesc?.setText(resources.getString(R.string.txt_select_device_device))
        }
    }

    /**
     * Asks the connected device for the networks it can see and shows them in the list. Nothing
     * happens when _setup is null.
     */
    fun fetchDeviceAccessPoints(activity: FragmentActivity?) {
        val deviceList : ArrayList<String> = ArrayList()
        if( _setup!=null) {
            _setup!!.fetchDeviceAccessPoints(AylaPredicate<AylaWifiScanResults.Result> { r ->
                Log.e("scanForDevicesSSID ", "result ${r.ssid}")
                // For "Dev-1234" the split gives ["Dev", "1234"], so prf is "Dev" and every SSID
                // starting with "Dev" is dropped.
                val prefix = _deviceSSIDName!!.split("-".toRegex()).toTypedArray()
                val prf = if (prefix.size > 0) prefix[0] else _deviceSSIDName
                val keepScanResult = !r.ssid.startsWith(prf!!)
                // With the 2.4 GHz option on, a network must pass both the band test and the
                // prefix test.
                if (discoverOnly24GHzNetworks) {
                    Log.e("scanForDevices ", "_handler3 ")
                    WiFiSetupController.is24GHzWiFi(r) && keepScanResult // If enabled,  only discover stations broadcasting a 2.4 GHz signal
                } else {
                    Log.e("scanForDevices ", "_handler2 ")
                    keepScanResult
                }
            }, Response.Listener<AylaWifiScanResults> { results ->
                Log.e("scanForDevices ", "AylaWifiScanResults ")
                updateText()
                progressBar2?.visibility = View.INVISIBLE
                // act is assigned in onCreateView, so this needs the view to have been created.
                // The list holds the SSIDs the predicate kept.
                results.results.mapTo(deviceList) { it.ssid }
                // A new adapter is built on each success from a list created for this call.
                recyclerView?.adapter = DeviceNetworkAdapter(act!!,deviceList,wifiManager!!)
                txtcantSeeNet?.visibility = View.GONE
            }, ErrorListener { error ->
                Log.e("scanForDevices ", "error $error")
                // On error the "can't see network" link is shown, so the user can still leave the
                // screen.
                txtcantSeeNet?.visibility = View.VISIBLE
            })
        }
    }

    /**
     * Walks the enum in declaration order and returns the first constant whose name followed by
     * "-" occurs in the capabilities string. A null string or no match gives NONE.
     */
    fun getSecurityType(wifiCapabilities: String?): WifiSecurityType? {
        for (wifiSecurityType in WifiSecurityType.values()) {
            if (wifiCapabilities != null && wifiCapabilities.contains(wifiSecurityType.toString() + "-")) {
                return wifiSecurityType
            }
        }
        return WifiSecurityType.NONE
    }


    fun initAylaSetup() {
        if (_setup == null) {
            try {
                // Needs an Ayla session named "WiserSession" to exist. On AylaError the error is
                // logged and _setup stays null.
                _setup = AylaSetup(
                    activity,
                    AylaNetworks.sharedInstance()
                        .getSessionManager("WiserSession")
                )
                Log.e("scanForDevices ", "device selection screen _setup initialization $_setup")
            } catch (e: AylaError) {
                Log.e("scanForDevices ", "device selection screen aylaError $e")
                e.printStackTrace()
            }
        }
        // Replaces _currentRequest with a placeholder even when _setup already existed;
        // scanForDevices overwrites it right after this call returns.
        _currentRequest = AylaAPIRequest.dummyRequest(
            Any::class.java,
            null,
            null
        )
    }

    // Collects the SSIDs of the Wi-Fi scan results other than the device's own network
     class WifiReceiver(
        var wifiManager: WifiManager,
        private var recyclerView: RecyclerView?
        , private var condeviceFlag: Boolean
        , private var activity: FragmentActivity?
    ) : BroadcastReceiver() {
        /**
         * Rebuilt on each broadcast with one line per result: a newline, the SSID, " - " and the
         * capabilities.
         */
        var sb: StringBuilder? = null
        private var deviceNetworkAdapter: DeviceNetworkAdapter? = null
        override fun onReceive(context: Context, intent: Intent) {
            // Any other intent action is ignored.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent.action) {
                sb = StringBuilder()
                val scanResults: List<ScanResult> = wifiManager.scanResults
                val deviceList: ArrayList<String> = ArrayList()
                for (result in scanResults) {
                    Log.e("scanSuccess ", "scanResult " + result.SSID)
                    // The name is trimmed before comparing, and a null name becomes the string
                    // "null" through toString.
                    if (result.SSID == _deviceSSIDName?.trim().toString()) {
                        condeviceFlag = true
                    }
                    sb!!.append("\n").append(result.SSID).append(" - ")
                        .append(result.capabilities)
                    // Only an exact match with the device SSID is dropped, unlike the prefix rule
                    // in fetchDeviceAccessPoints.
                    if (result.SSID != _deviceSSIDName?.trim().toString()) {
                        deviceList.add(result.SSID)

                    }
                }
                // The activity given at construction must be non-null, because the !! throws
                // otherwise.
                deviceNetworkAdapter = DeviceNetworkAdapter(activity!!, deviceList,wifiManager)
                recyclerView?.adapter = deviceNetworkAdapter
            }
        }
    }
}
