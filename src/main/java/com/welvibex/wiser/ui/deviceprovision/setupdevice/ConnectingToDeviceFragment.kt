/*
 * Runs a new device's Wi-Fi setup from one screen: scan for access points through the device, hand
 * the filtered list to the delegate, send the chosen network and a fresh setup token to the
 * device, leave its access point, confirm it reached the cloud, then register it. Each step starts
 * the next from its success callback, and failures reach the delegate with an OnRetryCallback
 * whose retry repeats that step and whose abort ends setup. Shared state lives in static
 * DeviceHomeActivity fields. When _setup is null, a step that needs it sends nothing and fires no
 * callback, so the chain stops there.
 */
package com.welvibex.wiser.ui.deviceprovision.setupdevice

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.AylaLog
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.NetworkError
import com.aylanetworks.aylasdk.error.PreconditionError
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.setup.AylaWifiStatus
import com.aylanetworks.aylasdk.util.AylaPredicate
import com.aylanetworks.aylasdk.util.ObjectUtils
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.base.BaseFragment
import com.welvibex.wiser.ui.deviceprovision.DeviceHomeActivity
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnPromptForAccessPointPasswordCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.WiFiSetupController

class ConnectingToDeviceFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * Passed to deviceNavigation after registration succeeds. Aborts from any step pass "screen3"
     * instead.
     */
    private var tagScreen = "screen8"
    private var txtConnecting: TextView? = null
    private var txtHomeNetwork: TextView? = null
    /**
     * Replaced with a new token from ObjectUtils.generateRandomToken(8) on every
     * joinDeviceToService call, retries included. The device, the cloud check and the registration
     * candidate therefore all use the token of the latest join.
     */
    protected var _setupToken: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        rootView = inflater.inflate(R.layout.layout_screen_device_connecting, container, false)
        initViews()
        return rootView
    }

    /**
     * The order matters: views are found before updateText and the network label use them, and the
     * handler is created before discovery needs it.
     */
    private fun initViews() {

        txtConnecting = rootView?.findViewById(R.id.txtConnecting)
        txtHomeNetwork = rootView?.findViewById(R.id.txtHomeNetwork)
        // Needs txtConnecting already found; otherwise the null checks inside updateText leave the
        // heading unchanged.
        updateText()
        // Handler() binds to the thread running onCreateView, the main thread, so the delayed
        // access point fetch runs there. A null _handler would make discoverDeviceAccessPoints
        // skip the fetch without any callback.
        DeviceHomeActivity._handler = Handler()
        Log.e(
            "ConnectingToDeviceFragmscanForDevices onCallBackWifiinfo ", "wifi " + DeviceHomeActivity._targetNetworkSSIDName
        )
        // The label reads the shared _targetNetworkSSIDName, which the password callback in
        // discoverDeviceAccessPoints also writes.
        txtHomeNetwork?.setText(
            DeviceHomeActivity._targetNetworkSSIDName + " " + resources.getString(R.string.Network)
        )
        DeviceHomeActivity._tagScreen = "screen4"
        // Discovery starts as soon as the view is built, so each recreation of the view starts a
        // new scan.
        discoverDeviceAccessPoints()
    }

    /**
     * Asks the phone to rejoin the network it used before setup, waiting up to
     * reconnectToOriginalNetworkTimeoutInSeconds. Success and failure do the same: when
     * needConfirmDeviceConnected is true they start the cloud check with the device's DSN and the
     * current _setupToken, then call exitSetup. joinDeviceToService passes true after a
     * NetworkError, so the device is still checked, and false on abort, where only the phone's
     * network is restored.
     */
    protected fun reconnectToOriginalNetwork(needConfirmDeviceConnected: Boolean) {
        Log.e(
            "ConnectingToDeviceFragmscanForDevices ", "reconnectToOriginalNetwork "
        )
        DeviceHomeActivity._currentRequest = if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.reconnectToOriginalNetwork(
            DeviceHomeActivity.reconnectToOriginalNetworkTimeoutInSeconds,
            object : Response.Listener<AylaAPIRequest.EmptyResponse?> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                    Log.e(
                        "ConnectingToDeviceFragmscanForDevices ", "reconnectToOriginal " + needConfirmDeviceConnected
                    )
                    if (needConfirmDeviceConnected) {
                        // A null _setupDevice sends a null DSN to the cloud check.
                        confirmDeviceConnected(
                            if (DeviceHomeActivity._setupDevice != null) DeviceHomeActivity._setupDevice!!.getDsn() else null,
                            _setupToken
                        )
                    }
                    // exitSetup starts right after the confirmation request without waiting for
                    // it, so _currentRequest ends up holding the exitSetup request.
                    exitSetup()
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError?) {
                    Log.e(
                        "ConnectingToDeviceFragmscanForDevices ",
                        "errorrecon : " + needConfirmDeviceConnected
                    )
                    if (needConfirmDeviceConnected) {
                        confirmDeviceConnected(
                            if (DeviceHomeActivity._setupDevice != null) DeviceHomeActivity._setupDevice!!.getDsn() else null,
                            _setupToken
                        )
                    }
                    exitSetup()
                }
            }
        ) else null
    }

    /**
     * Waits up to confirmDeviceConnectedToCloudTimeoutInSeconds for the cloud to report the device
     * with this DSN and setup token. Success leads into registerDevice. On failure the delegate
     * chooses: retry repeats the check, and abort exits setup and navigates to "screen3". Without
     * a delegate a failure is only logged and the flow stops.
     */
    protected fun confirmDeviceConnected(dsn: String?, setupToken: String?) {
        Log.e("ConnectingToDeviceFragmscanForDevices ", "call confirmDeviceConnection ")
        if (DeviceHomeActivity._delegate != null) DeviceHomeActivity._delegate!!.confirmDeviceConnectedWillStart()
        // _currentRequest keeps only the newest request; every step overwrites it with its own.
        DeviceHomeActivity._currentRequest = if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.confirmDeviceConnected(
            DeviceHomeActivity.confirmDeviceConnectedToCloudTimeoutInSeconds, dsn, setupToken,
            object : Response.Listener<AylaSetupDevice?> {
                override fun onResponse(detailedDevice: AylaSetupDevice?) {
                    Log.e("ConnectingToDeviceFragmscanForDevices ", "confirmDeviceConnected response ")
                    // registerDevice reads the registration type and LAN IP from _setupDevice, so
                    // both are copied from the cloud's answer first. A null detailedDevice throws
                    // at the !! whenever _setupDevice is set.
                    if (DeviceHomeActivity._setupDevice != null) DeviceHomeActivity._setupDevice!!.setRegistrationType(
                        detailedDevice!!.getRegistrationType()
                    )
                    if (DeviceHomeActivity._setupDevice != null) DeviceHomeActivity._setupDevice!!.setLanIp(
                        detailedDevice!!.getLanIp()
                    )
                    if (DeviceHomeActivity._delegate != null) {
                        DeviceHomeActivity._delegate!!.confirmDeviceConnectedDidSucceed(
                            DeviceHomeActivity._setupDevice, setupToken
                        )
                    }
                    // The device manager comes from the same "WiserSession" session manager used
                    // by the other screens in this package.
                    val deviceManager = AylaNetworks.sharedInstance().getSessionManager("WiserSession")
                        .getDeviceManager()
                    // Needs a non-null _setupDevice and setup token, because !! throws otherwise.
                    registerDevice(deviceManager, DeviceHomeActivity._setupDevice!!, setupToken!!)
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError) {
                    if (DeviceHomeActivity._delegate != null) {
                        DeviceHomeActivity._delegate!!.confirmDeviceConnectedDidFail(
                            e, object : OnRetryCallback {
                                // Retry uses the dsn and setupToken captured by this call, not a
                                // fresh read of _setupToken.
                                override fun retry() {
                                    Log.d("ConnectingToDeviceFragm", "scanForDevices retry: ")
                                    confirmDeviceConnected(
                                        dsn, setupToken
                                    )
                                }

                                override fun abort() {
                                    Log.d("ConnectingToDeviceFragm", "scanForDevices abort: ")
                                    exitSetup()
                                    deviceNavigation?.onCallBackDeviceNavigation("screen3")
                                }
                            })
                    }
                    Log.e(
                        "ConnectingToDeviceFragmscanForDevices ",
                        "confirmDeviceConnected error " + e.toString()
                    )
                }
            }
        ) else null
    }

    /**
     * Discovery takes two requests: first the device is told to start scanning, then after
     * delayTimeToFetchDeviceScanAccessPointsInSeconds the results are fetched through the filter
     * below. A failed start, a failed fetch and an empty list all go to
     * onDiscoverDeviceAccessPointsError. On success the list goes to the delegate with a callback
     * that either joins the chosen network or scans again.
     */
    fun discoverDeviceAccessPoints() {
        Log.e("ConnectingToDeviceFragmscanForDevices ", "deviceName8 ")
        if (DeviceHomeActivity._delegate != null) DeviceHomeActivity._delegate!!.discoverDeviceAPsWillStart()
        DeviceHomeActivity._currentRequest = if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.startDeviceScanForAccessPoints(
            object : Response.Listener<AylaAPIRequest.EmptyResponse?> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                    // Scan started. Wait before fetching the AP list
                    if (DeviceHomeActivity._handler != null) DeviceHomeActivity._handler!!
                        .postDelayed(object : Runnable {
                            // The delay is set in seconds and converted to milliseconds, so a
                            // value of 3 posts this after 3000 ms.
                            override fun run() {
                                Log.e("ConnectingToDeviceFragmscanForDevices ", "_handler1 ")
                                DeviceHomeActivity._currentRequest =
                                    if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.fetchDeviceAccessPoints(
                                        object : AylaPredicate<AylaWifiScanResults.Result> {
                                            // Called once per scan result; returning false drops
                                            // it. A _deviceSSIDName without '-' is used whole as
                                            // the prefix. An empty name gives an empty prefix,
                                            // which every SSID starts with, so every result is
                                            // dropped. A null name makes the !! throw.
                                            override fun test(result: AylaWifiScanResults.Result): Boolean {
                                                // Keep only access points whose SSID does not start with the
                                                // device's SSID prefix (the part before '-'), so the device's
                                                // own access point is left out.
                                                val prefix = (if (DeviceHomeActivity._deviceSSIDName != null) DeviceHomeActivity._deviceSSIDName!!.split(
                                                    "-".toRegex(), 0
                                                ).toTypedArray() else null
                                                        )!!.let { if (it.isNotEmpty()) it[0] else DeviceHomeActivity._deviceSSIDName }
                                                // Worked example: with _deviceSSIDName "Dev-12AB"
                                                // the prefix is "Dev", so "Dev-99CD" gives false and
                                                // "HomeNet" gives true.
                                                var keepScanResult = !result.ssid.startsWith(prefix!!)

                                                // Discoverable filter: whether the SDK discovers only 2.4GHz APs,
                                                // or discovers both 2.4GHz and 5GHz APs.
                                                if (DeviceHomeActivity.discoverOnly24GHzNetworks) {
                                                    Log.e(
                                                        "ConnectingToDeviceFragmscanForDevices ",
                                                        "_handler3 "
                                                    )
                                                    // With the filter on, a result must also pass
                                                    // WiFiSetupController.is24GHzWiFi. Otherwise only
                                                    // the prefix test decides.
                                                    keepScanResult =
                                                        WiFiSetupController.is24GHzWiFi(result) && keepScanResult
                                                } else {
                                                    Log.e(
                                                        "ConnectingToDeviceFragmscanForDevices ",
                                                        "_handler2 "
                                                    )
                                                }
                                                return keepScanResult
                                            }
                                        },
                                        object :
                                            Response.Listener<AylaWifiScanResults?> {
                                            override fun onResponse(scanResults: AylaWifiScanResults?) {
                                                Log.e(
                                                    "ConnectingToDeviceFragmscanForDevices ",
                                                    "AylaWifiScanResults "
                                                )
                                                // A null result, null list or empty list all count
                                                // as a failed discovery. The device stays in AP mode
                                                // and the failure is reported so the delegate can
                                                // offer retry or abort.
                                                if (scanResults == null || scanResults.results == null || scanResults.results.size <= 0) {
                                                    // The message says whether the 2.4GHz filter was on,
                                                    // so the delegate can tell which search came up
                                                    // empty.
                                                    val errorMessage =
                                                        if (DeviceHomeActivity.discoverOnly24GHzNetworks) "No 2.4GHz APs found" else "No APs found"
                                                    Log.e(
                                                        "ConnectingToDeviceFragmscanForDevices ",
                                                        "deviceerror2 $errorMessage"
                                                    )
                                                    onDiscoverDeviceAccessPointsError(
                                                        PreconditionError(
                                                            errorMessage
                                                        )
                                                    )
                                                } else {
                                                    Log.e(
                                                        "ConnectingToDeviceFragmscanForDevices ",
                                                        "AylaWifiScanResults1 "
                                                    )
                                                    // Without a delegate the list is dropped and setup
                                                    // goes no further.
                                                    if (DeviceHomeActivity._delegate != null) {
                                                        DeviceHomeActivity._delegate!!
                                                            .discoverDeviceAPsDidSucceed(scanResults.results,
                                                                object :
                                                                    OnPromptForAccessPointPasswordCallback {
                                                                    override fun onPasswordReceived(
                                                                        ssid: String,
                                                                        password: String,
                                                                    ) {
                                                                        Log.e(
                                                                            "ConnectingToDeviceFragmscanForDevices ", "AylaWifiScanResults2 "
                                                                        )
                                                                        // Stored in the shared fields before joining;
                                                                        // initViews reads _targetNetworkSSIDName for the
                                                                        // network label.
                                                                        DeviceHomeActivity._targetNetworkSSIDName =
                                                                            ssid
                                                                        DeviceHomeActivity._targetNetworkPassword =
                                                                            password
                                                                        joinDeviceToService(
                                                                            DeviceHomeActivity._targetNetworkSSIDName,
                                                                            DeviceHomeActivity._targetNetworkPassword
                                                                        )
                                                                    }

                                                                    override fun onRescanForAccessPoints() {
                                                                        Log.e(
                                                                            "ConnectingToDeviceFragmscanForDevices ",
                                                                            "onRescanForAccessPoints "
                                                                        )
                                                                        // A rescan restarts the whole discovery, including
                                                                        // the start request and the delay.
                                                                        discoverDeviceAccessPoints()
                                                                    }
                                                                })
                                                    }
                                                }
                                            }
                                        },
                                        object : ErrorListener {
                                            override fun onErrorResponse(e: AylaError) {
                                                onDiscoverDeviceAccessPointsError(e)
                                            }
                                        }
                                    ) else null
                            }
                        }, DeviceHomeActivity.delayTimeToFetchDeviceScanAccessPointsInSeconds.toLong() * 1000
                        )
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError) {
                    onDiscoverDeviceAccessPointsError(e)
                }
            }
        ) else null
    }

    /**
     * Sends the home network's SSID and password and the new _setupToken to the device, waiting up
     * to connectDeviceToServiceTimeoutInSeconds. A null ssid or password throws at the !!, and so
     * does a null _setupDevice when a delegate is set. Success reports the Wi-Fi status to the
     * delegate and moves on to disconnectAPMode. A NetworkError goes to
     * reconnectToOriginalNetwork(true) instead of the delegate. For other errors the delegate may
     * retry or abort; abort restores the phone's network without a cloud check and navigates to
     * "screen3".
     */
    protected fun joinDeviceToService(ssid: String?, password: String?) {
        if (DeviceHomeActivity._delegate != null) {
            DeviceHomeActivity._delegate!!
                .joinDeviceToServiceWillStart(DeviceHomeActivity._setupDevice!!, ssid!!)
        }
        // Generated before the request is built, so the value sent here is the one that
        // disconnectAPMode and reconnectToOriginalNetwork later pass to the cloud check.
        _setupToken = ObjectUtils.generateRandomToken(8)
        Log.e("ConnectingToDeviceFragmscanForDevices ", "ssid $ssid")
        Log.e("ConnectingToDeviceFragmscanForDevices ", "_setupToken $_setupToken")
        DeviceHomeActivity._currentRequest = if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.connectDeviceToService(
            ssid!!, password!!, _setupToken, null, null,
            DeviceHomeActivity.connectDeviceToServiceTimeoutInSeconds,
            object : Response.Listener<AylaWifiStatus?> {
                override fun onResponse(wifiStatus: AylaWifiStatus?) {
                    Log.e("ConnectingToDeviceFragmscanForDevices ", "response ")
                    Log.e("ConnectingToDeviceFragmscanForDevices ", "joinDeviceToService response")
                    if (DeviceHomeActivity._delegate != null) {
                        DeviceHomeActivity._delegate!!.joinDeviceToServiceDidSucceed(wifiStatus)
                    }
                    disconnectAPMode()
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError) {
                    Log.e(
                        "ConnectingToDeviceFragmscanForDevices ",
                        "joinDeviceToService error " + e.toString()
                    )

                    // check network error
                    AylaLog.e("WiFiSetupController", "joinDeviceToService error:" + e.toString())
                    // A NetworkError skips the delegate: the phone goes back to its network and
                    // the cloud check still runs.
                    if (e is NetworkError) {
                        Log.e(
                            "ConnectingToDeviceFragmscanForDevices ",
                            "joinDeviceToService if NetworkError"
                        )
                        reconnectToOriginalNetwork(true)
                    } else {
                        if (DeviceHomeActivity._delegate != null) DeviceHomeActivity._delegate!!
                            .joinDeviceToServiceDidFail(e, object : OnRetryCallback {
                                override fun retry() {
                                    Log.e(
                                        "ConnectingToDeviceFragmscanForDevices ",
                                        "joinDeviceToService retry"
                                    )
                                    // Retry sends the same ssid and password again, and the call
                                    // makes a new setup token.
                                    joinDeviceToService(ssid, password)
                                }

                                override fun abort() {
                                    Log.e(
                                        "ConnectingToDeviceFragmscanForDevices ",
                                        "joinDeviceToService abort"
                                    )
                                    // Passes false, so the phone's network is restored without
                                    // checking the device with the cloud.
                                    reconnectToOriginalNetwork(false)
                                    deviceNavigation?.onCallBackDeviceNavigation("screen3")
                                }
                            })
                    }
                }
            }
        ) else null
    }

    /**
     * Builds a registration candidate from the setup device and registers it through the device
     * manager's AylaRegistration. The candidate carries the DSN, the LAN IP and registration type
     * copied in confirmDeviceConnected, the setup token the device was given, and the registration
     * token only when the device has one. Success tells the delegate and navigates to tagScreen.
     * On failure the delegate may retry or abort; abort exits setup and navigates to "screen3".
     */
    protected fun registerDevice(
        deviceManager: AylaDeviceManager,
        connectedSetupDevice: AylaSetupDevice, setupToken: String,
    ) {
        if (DeviceHomeActivity._delegate != null) DeviceHomeActivity._delegate!!
            .registerDeviceWillStart()
        Log.e("ConnectingToDeviceFragmscanForDevices ", "registerDevice1")
        deviceManager.deviceWithDSN(connectedSetupDevice.getDsn())
        Log.e("ConnectingToDeviceFragmscanForDevices ", "registerDevice2")
        val registration = deviceManager.getAylaRegistration()
        val candidate = AylaRegistrationCandidate()
        candidate.setDsn(connectedSetupDevice.getDsn())
        candidate.setLanIp(connectedSetupDevice.getLanIp())
        candidate.setSetupToken(setupToken)
        if (connectedSetupDevice.getRegToken() != null) {
            candidate.setRegistrationToken(connectedSetupDevice.getRegToken())
        }
        candidate.setRegistrationType(connectedSetupDevice.getRegistrationType())
        // Unlike the other steps, this request does not depend on _setup, and it replaces
        // _currentRequest the same way they do.
        DeviceHomeActivity._currentRequest = registration.registerCandidate(
            candidate,
            object : Response.Listener<AylaDevice?> {
                override fun onResponse(aylaDevice: AylaDevice?) {
                    Log.e("ConnectingToDeviceFragmscanForDevices ", "registerDevice3")
                    if (DeviceHomeActivity._delegate != null) {
                        DeviceHomeActivity._delegate!!.registerDeviceDidSucceed(aylaDevice)
                    }
                    deviceNavigation?.onCallBackDeviceNavigation(tagScreen)
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError) {
                    if (DeviceHomeActivity._delegate != null) {
                        DeviceHomeActivity._delegate!!.registerDeviceDidFail(
                            e,
                            object : OnRetryCallback {
                                override fun retry() {
                                    Log.d("ConnectingToDeviceFragm", "scanForDevices retry: ")
                                    // Retry sends the same device, manager and token, so the
                                    // candidate is rebuilt from the same values.
                                    registerDevice(
                                        deviceManager, connectedSetupDevice,
                                        setupToken
                                    )
                                }

                                override fun abort() {
                                    Log.d("ConnectingToDeviceFragm", "scanForDevices abort: ")
                                    exitSetup()
                                    deviceNavigation?.onCallBackDeviceNavigation("screen3")
                                }
                            })
                    }
                    Log.e(
                        "ConnectingToDeviceFragmscanForDevices ",
                        "registerDevice error " + e.toString()
                    )
                }
            })
    }

    /**
     * Shared failure path for discovery: a failed start request, a failed fetch or an empty list.
     * Retry reruns discoverDeviceAccessPoints from the scan request; abort exits setup and
     * navigates to "screen3". With no delegate the error is only logged.
     */
    fun onDiscoverDeviceAccessPointsError(error: AylaError) {
        Log.e("ConnectingToDeviceFragmscanForDevices ", "deviceerror1 " + error.toString())
        if (DeviceHomeActivity._delegate != null) DeviceHomeActivity._delegate!!
            .discoverDeviceAPsDidFail(error, object : OnRetryCallback {
                override fun retry() {
                    Log.e("scanForDevices ", "retry ")
                    discoverDeviceAccessPoints()
                }

                override fun abort() {
                    Log.e("scanForDevices ", "abort ")
                    exitSetup()
                    deviceNavigation?.onCallBackDeviceNavigation("screen3")
                }
            })
    }

    /**
     * Takes the device out of its access point mode once it has accepted the home network. Success
     * and failure both start the cloud check with the current DSN and _setupToken and then call
     * exitSetup, so a failed disconnect does not stop the flow.
     */
    fun disconnectAPMode() {
        DeviceHomeActivity._currentRequest = if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.disconnectAPMode(
            object : Response.Listener<AylaAPIRequest.EmptyResponse?> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {
                    Log.e("ConnectingToDeviceFragm", "scanForDevices disconnectAPMode: pass")
                    confirmDeviceConnected(
                        if (DeviceHomeActivity._setupDevice != null) DeviceHomeActivity._setupDevice!!.getDsn() else null,
                        _setupToken
                    )
                    exitSetup()
                }
            },
            object : ErrorListener {
                override fun onErrorResponse(e: AylaError?) {
                    Log.e("ConnectingToDeviceFragm", "scanForDevices disconnectAPMode: fail")
                    confirmDeviceConnected(
                        if (DeviceHomeActivity._setupDevice != null) DeviceHomeActivity._setupDevice!!.getDsn() else null,
                        _setupToken
                    )
                    exitSetup()
                }
            }
        ) else null
    }

    /**
     * Ends the setup session on _setup. Both listeners are empty, so nothing reacts to the result.
     * With no _setup it returns at once and leaves _currentRequest unchanged.
     */
    protected fun exitSetup() {
        Log.d("ConnectingToDeviceFragm", "exitSetup: scanForDevices")
        if (DeviceHomeActivity._setup == null) {
            return
        }
        DeviceHomeActivity._currentRequest = if (DeviceHomeActivity._setup != null) DeviceHomeActivity._setup!!.exitSetup(
            object : Response.Listener<AylaAPIRequest.EmptyResponse?> {
                override fun onResponse(response: AylaAPIRequest.EmptyResponse?) {}
            },
            object : ErrorListener {
                override fun onErrorResponse(error: AylaError) {}
            }
        ) else null
    }

    /**
     * Picks the heading from _devicetypeName by exact, case-sensitive match: "Switches", "Dimmers"
     * and "Outlets" get their own text, and anything else, "switches" for example, gets the plug
     * text. When _isfromScanQRScreen is true the generic device text replaces whichever was
     * chosen.
     */
    fun updateText() {
        if (DeviceHomeActivity._devicetypeName.equals("Switches", ignoreCase = false)) {
            if (txtConnecting != null) {
                txtConnecting?.setText(resources.getString(R.string.ConnectingYourSwitch))
            }
        } else if (DeviceHomeActivity._devicetypeName.equals("Dimmers", ignoreCase = false)) {
            if (txtConnecting != null) {
                txtConnecting?.setText(resources.getString(R.string.ConnectingYourDimmer))
            }
        } else if (DeviceHomeActivity._devicetypeName.equals("Outlets", ignoreCase = false)) {
            if (txtConnecting != null) {
                txtConnecting?.setText(resources.getString(R.string.ConnectingYourOutlet))
            }
        } else {
            if (txtConnecting != null) {
                txtConnecting?.setText(resources.getString(R.string.ConnectingYourPlug))
            }
        }
        if (DeviceHomeActivity._isfromScanQRScreen == true) {
            if (txtConnecting != null) {
                txtConnecting?.setText(resources.getString(R.string.ConnectingYourDevice))
            }
        }
    }
}

private const val TAG = "ConnectingToDeviceFragm"
