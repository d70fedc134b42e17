package com.welvibex.wiser.ui.deviceprovision.setupcontroller;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.setup.AylaRegistration;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;
import com.aylanetworks.aylasdk.util.AylaPredicate;
import com.aylanetworks.aylasdk.util.ObjectUtils;

import java.util.List;

/**
 * Manage the process of running a WiFi setup, including scanning for the device, connecting to it,
 * discovering access points, joining a network, reconnecting to your mobile network, confirming
 * device contact with the service, and registering the device.
 */

public class WiFiSetupController {

    /**
     * Tag used for the AylaLog state and error messages.
     */
    public static final String LOG_TAG = "WiFiSetupController";

    /**
     * Parameters for configuring the WiFi Setup Process
     */
    public static class SetupParams {
        /**
         * When true, discovery hides APs the device reports outside channels 1 to 13.
         */
        public boolean discoverOnly24GHzNetworks;

        public int scanForDeviceTimeoutInSeconds;
        public int connectToNewDeviceTimeoutInSeconds;
        public int connectDeviceToServiceTimeoutInSeconds;
        public int reconnectToOriginalNetworkTimeoutInSeconds;
        public int confirmDeviceConnectedToCloudTimeoutInSeconds;

        /**
         * The wait between asking the device to scan and reading its scan results.
         */
        public int delayTimeToFetchDeviceScanAccessPointsInSeconds;

        public SetupParams() {
            discoverOnly24GHzNetworks = false;

            scanForDeviceTimeoutInSeconds = 15;
            connectToNewDeviceTimeoutInSeconds = 20;
            connectDeviceToServiceTimeoutInSeconds = 60;
            reconnectToOriginalNetworkTimeoutInSeconds = 15;
            confirmDeviceConnectedToCloudTimeoutInSeconds = 30;
            delayTimeToFetchDeviceScanAccessPointsInSeconds = 15;
        }
    }

    /**
     * The current state of this setup controller.
     */
    enum State {
        Initialized,
        Scanning,
        ScanFailed,
        Scanned,

        Connecting,
        ConnectFailed,
        Connected,

        Discovering,
        DiscoverFailed,
        Discovered,

        Joining,
        JoinFailed,
        Joined,

        Reconnecting,
        Reconnected,
        ReconnectFailed,

        Confirming,
        ConfirmFailed,
        Confirmed,

        Registering,
        Registered,
        RegisterFailed,

        Aborted
    }

    /**
     * Parameters for controlling this setup process
     */
    public SetupParams params;

    /**
     * The current setup delegate we should notify on success or failure in this process
     */
    protected WiFiSetupControllerDelegate _delegate;

    /**
     * Reference to the SessionManager we will use for API calls in the setup process
     */
    protected AylaSessionManager _sessionManager;

    /**
     * The current AylaSetup instance we are using for this setup
     */
    protected AylaSetup _setup;

    /**
     * The current state of this setup controller
     */
    protected State _state;

    /**
     * The current AylaAPIRequest we are waiting on. If the setup process is canceled,
     * we will cancel this request
     */
    protected AylaAPIRequest _currentRequest;

    /**
     * Handler for delaying operations in setup
     */
    protected Handler _handler;

    /**
     * The WiFi network name of the device we are connecting to when we first connect to it over WiFi
     */
    protected String _deviceSSIDName;

    /**
     * The password required to connect to the device if it has one
     */
    protected String _devicePassword;

    /**
     * The security type of the device's setup SSID
     */
    protected AylaSetup.WifiSecurityType _deviceSecurityType;

    /**
     * The WiFi SSID that we wish to connect the new device to
     */
    protected String _targetNetworkSSIDName;

    /**
     * The password for the WiFi network we wish to join
     */
    protected String _targetNetworkPassword;

    /**
     * Latitude of the device to set after setup
     */
    protected Double _deviceLatitude;

    /**
     * Longitude of the device to set after setup
     */
    protected Double _deviceLongitude;

    /**
     * The AylaSetupDevice we are currently setting up
     */
    protected AylaSetupDevice _setupDevice;

    /**
     * The setup token we are using for this device's setup process
     */
    protected String _setupToken;

    /**
     * Create a WiFiSetupController with the specified Ayla Session Manager,
     * Ayla Setup instance, and the specified delegate to be notified for completed actions/errors
     * during this setup process.
     *
     * @param sessionManager the session manager used for API calls
     * @param setup          the AylaSetup instance used for this setup
     * @param delegate       the delegate notified of progress and errors
     */
    public WiFiSetupController(AylaSessionManager sessionManager,
                               AylaSetup setup,
                               WiFiSetupControllerDelegate delegate) {
        _sessionManager = sessionManager;
        // _setup must be non-null for every step except exitSetup, which checks for null.
        _setup = setup;
        params = new SetupParams();
        _delegate = delegate;
        // The Handler is created on the calling thread, so that thread needs a Looper.
        _handler = new Handler();
    }

    /**
     * Connect the current mobile device to the specified SSID, using the specified WiFi network
     * name and network password.
     *
     * @param deviceSsidName      The WiFi network name of the device to connect to.
     * @param devicePassword      The password of the device to connect to (Optional, can be null)
     * @param deviceSecurityType  The security type of the device's setup SSID
     * @param targetNetworkSSIDName        The WiFi SSID of the network we wish to connect the device to.
     * @param targetNetworkPassword        The WiFi network password.
     * @param deviceLatitude      Latitude to set for the device
     * @param deviceLongitude     Longitude to set for the device
     */
    public void connectDeviceToNetwork(String deviceSsidName,
                                       String devicePassword,
                                       AylaSetup.WifiSecurityType deviceSecurityType,
                                       String targetNetworkSSIDName,
                                       String targetNetworkPassword,
                                       Double deviceLatitude,
                                       Double deviceLongitude) {

        _deviceSSIDName = deviceSsidName;
        _devicePassword = devicePassword;
        // A null security type is stored as NONE.
        _deviceSecurityType = (deviceSecurityType == null) ? AylaSetup.WifiSecurityType.NONE : deviceSecurityType;
        _targetNetworkSSIDName = targetNetworkSSIDName;
        _targetNetworkPassword = targetNetworkPassword;
        _deviceLatitude = deviceLatitude;
        _deviceLongitude = deviceLongitude;

        // Scan for access points
        scanForDevices(deviceSsidName);
    }

    /**
     * Connect the current mobile device to the specified SSID, using the specified WiFi network
     * name and network password.
     *
     * @param deviceSsidName       The WiFi network name of the device to connect to.
     * @param devicePassword       The password of the device to connect to (Optional, can be null)
     * @param targetNetworkSSIDName         The WiFi SSID of the network we wish to connect the device to.
     * @param targetNetworkPassword         The WiFi network password.
     */
    public void connectDeviceToNetwork(String deviceSsidName,
                                       String devicePassword,
                                       String targetNetworkSSIDName,
                                       String targetNetworkPassword) {
        connectDeviceToNetwork(deviceSsidName, devicePassword,
                AylaSetup.WifiSecurityType.NONE, targetNetworkSSIDName, targetNetworkPassword, null, null);
    }



    /**
     * Connect the current mobile device to the specified SSID, using the specified WiFi network
     * name and network password.
     *
     * @param deviceSsidName        The WiFi network name of the device to connect to.
     * @param targetNetworkSSIDName          The WiFi SSID of the network we wish to connect the device to.
     * @param targetNetworkPassword          The WiFi network password.
     */
    public void connectDeviceToNetwork(String deviceSsidName,
                                       String targetNetworkSSIDName,
                                       String targetNetworkPassword) {
        connectDeviceToNetwork(deviceSsidName, null, targetNetworkSSIDName, targetNetworkPassword);
    }

    /**
     * Cancel this setup. This will cancel any active API request, and will attempt
     * to reconnect to the original network immediately.
     */
    public void cancel() {
        // Remove any pending handler messages for delayed requests
        _handler.removeCallbacksAndMessages(null);
        
        // Cancel any in-flight request
        if (_currentRequest != null) {
            _currentRequest.cancel();
            // Clearing the field keeps a second cancel from cancelling the same request again.
            _currentRequest = null;
        }

        // Passing false means cancel never runs confirmation or registration. It only goes back to
        // the original network and exits setup.
        reconnectToOriginalNetwork(false);
    }

    /**
     * Start scanning for Ayla Devices. This method calls the {@code scanForDeviceWillStart()}
     * method in your delegate.
     * If the scan succeeds, {@code scanForDeviceDidSucceed(ScanResult[], callback)}
     * will be called in your delegate, along with a ScanResult array and a callback object to use to
     * connect to the selected ScanResult.
     * If the scan fails, {@code scanForDeviceDidFail(error, retryCallback)}
     * will be called with the error.
     *
     */
    protected void scanForDevices(final String deviceName) {
        // Scanning is set before the delegate is told, so a delegate reading the state sees the
        // new step.
        this.setState(State.Scanning);
        _delegate.scanForDeviceWillStart();

        _deviceSSIDName = deviceName;

        // The returned request is kept in _currentRequest so cancel() can stop it. Every later
        // step overwrites this field with its own request.
        _currentRequest = _setup.scanForAccessPoints(params.scanForDeviceTimeoutInSeconds,
                /**
                 * Callback: AylaPredicate - Lambda Method:
                 *      Method: test
                 *      Description: Test if result matches device name
                 *      @params - ScanResult result
                 *      @return - boolean TRUE if condition were met else FALSE
                 */
                new AylaPredicate<ScanResult>() {
                    @Override
                    public boolean test(ScanResult result) {
                        // String.matches treats _deviceSSIDName as a regular expression that must
                        // match the whole SSID, so a plain name matches only that exact SSID. A
                        // pattern such as "Ayla-.*" matches any SSID with that prefix.
                        return (result.SSID).matches(_deviceSSIDName);
                    }
                },
                /*
                 * SUCCESS: Listener<ScanResult[]>
                 *      Description: This callback notifies the setup delegate of a successful scan, and passes the caller
                 *      an array of SDK ScanResults reflecting the found APs during the setup scan
                 *      @param - ScanResult[] response
                 */
                new Response.Listener<ScanResult[]>() {
                    @Override
                    public void onResponse(ScanResult[] response) {
                        WiFiSetupController.this.setState(State.Scanned);
                        // A null or empty result counts as a failure, even though the scan itself
                        // succeeded. The state goes Scanned and then ScanFailed.
                        if (response != null && response.length > 0) {
                            _delegate.scanForDeviceDidSucceed(response, new OnSelectDeviceScanResultsCallback() {
                                @Override
                                public void onSelected(ScanResult selected) {
                                    // The user selected an AP. Let's connect to it with the password and
                                    // security type given to connectDeviceToNetwork.
                                    connectToNewDevice(selected.SSID, _devicePassword, _deviceSecurityType);
                                }
                            });
                        } else {
                            WiFiSetupController.this.setState(State.ScanFailed);
                            AylaError error = new PreconditionError("No device found");
                            _delegate.scanForDeviceDidFail(error, new OnRetryCallback() {
                                @Override
                                public void retry() {
                                    // Retry the scan for devices
                                    scanForDevices(deviceName);
                                }

                                @Override
                                public void abort() {
                                    WiFiSetupController.this.setState(State.Aborted);
                                }
                            });
                        }
                    }
                },
                /*
                 * FAIL: ErrorListener
                 *      Description: This callback notifies the setup delegate of a failed scan, and passes the caller
                 *      an AylaError reflecting the error received during the setup scan
                 *      @param - AylaError error
                 */
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        WiFiSetupController.this.setState(State.ScanFailed);
                        _delegate.scanForDeviceDidFail(error, new OnRetryCallback() {
                            @Override
                            public void retry() {
                                // Retry the scan for devices
                                scanForDevices(deviceName);
                            }

                            @Override
                            public void abort() {
                                WiFiSetupController.this.setState(State.Aborted);
                            }
                        });
                    }
                });
    }

    /**
     * Connect the current mobile device to the setup access point of the new device.
     */
    protected void connectToNewDevice(final String deviceSsidName,
                                      final String devicePassword,
                                      final AylaSetup.WifiSecurityType deviceSecurityType) {
        /********* Begin Connect to New Device State ***********/
        this.setState(State.Connecting);
        _delegate.connectToNewDeviceWillStart();

        _currentRequest = _setup.connectToNewDevice(deviceSsidName,
                devicePassword,
                deviceSecurityType,
                params.connectToNewDeviceTimeoutInSeconds,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice response) {
                        WiFiSetupController.this.setState(State.Connected);
                        // The setup device is stored before the delegate is notified, because
                        // discovery, joining and confirmation all read _setupDevice.
                        WiFiSetupController.this._setupDevice = response;
                        _delegate.connectToNewDeviceDidSucceed(_setupDevice);
                        discoverDeviceAccessPoints();
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        WiFiSetupController.this.setState(State.ConnectFailed);
                        _delegate.connectToNewDeviceDidFail(error, new OnRetryCallback() {
                            @Override
                            public void retry() {
                                // Retry connect to new device
                                connectToNewDevice(deviceSsidName, devicePassword, deviceSecurityType);
                            }

                            @Override
                            public void abort() {
                                WiFiSetupController.this.setState(State.Aborted);
                                // Aborting after a failed connect returns to the original network
                                // with no confirmation. setState(Aborted) has already triggered
                                // one reconnect through cancel().
                                WiFiSetupController.this.reconnectToOriginalNetwork(false);
                            }
                        });
                    }
                });
    }

    /********* End Connect to New Device State ***********/

    /********* Begin Discover Device Access Points State ***********/
    public void discoverDeviceAccessPoints() {
        /********* Begin Discover Access Points State ***********/
        this.setState(State.Discovering);
        _delegate.discoverDeviceAPsWillStart();

        /**
         * 1. Start Device Scan For AP
         * 2. Fetch Device Scan For AP Result after a delay
         */
        _currentRequest = _setup.startDeviceScanForAccessPoints(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                /**
                 * Dispatch a delayed task to fetch the latest wifi scan results from the device
                 */
                Runnable delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        /**
                         *  Fetch the latest Device Scan For Access Points Results
                         */
                        _currentRequest = _setup.fetchDeviceAccessPoints(
                                new AylaPredicate<AylaWifiScanResults.Result>() {
                                    @Override
                                    public boolean test(AylaWifiScanResults.Result result) {
                                        // Everything before the first '-' in the device SSID is
                                        // used as a prefix. For "Ayla-1234" the prefix is "Ayla",
                                        // and every AP whose SSID starts with "Ayla" is hidden,
                                        // including the device's own setup AP.
                                        String[] splitStr = _deviceSSIDName.split("-");
                                        String simpleBssid = (splitStr.length > 0) ? splitStr[0] : _deviceSSIDName;

                                        // Skip devices based on filter predicate
                                        boolean filter = result.ssid.startsWith(simpleBssid) ||
                                                (params.discoverOnly24GHzNetworks && !is24GHzWiFi(result));
                                        if (filter) {
                                            return false;
                                        }

                                        return true;
                                    }
                                },
                                new Response.Listener<AylaWifiScanResults>() {
                                    @Override
                                    public void onResponse(AylaWifiScanResults response) {
                                        // An empty or null result list is treated like a failure.
                                        // The device stays in AP mode, so the delegate's retry can
                                        // scan again; abort leaves setup.
                                        if (response != null
                                                && response.results != null
                                                && response.results.length > 0) {
                                            WiFiSetupController.this.setState(State.Discovered);
                                            _delegate.discoverDeviceAPsDidSucceed(response.results,
                                                    new OnPromptForAccessPointPasswordCallback() {
                                                        @Override
                                                        public void onPasswordReceived(String targetNetworkSSIDName, String password) {
                                                            // The SSID the user picked replaces the one given to
                                                            // connectDeviceToNetwork.
                                                            _targetNetworkSSIDName = targetNetworkSSIDName;
                                                            _targetNetworkPassword = password;
                                                            joinDeviceToService(_targetNetworkSSIDName, _targetNetworkPassword);
                                                        }

                                                        @Override
                                                        public void onRescanForAccessPoints() {
                                                            // Rescan the device's access points
                                                            discoverDeviceAccessPoints();
                                                        }
                                                    });
                                        } else {
                                            String message = params.discoverOnly24GHzNetworks ? "No 2.4GHz APs found" : "No APs found";

                                            /**
                                             *  Dispatch onDiscoverDeviceAccessPointsError
                                             */
                                            onDiscoverDeviceAccessPointsError(new PreconditionError(message));

                                        }
                                    }
                                },
                                new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(AylaError error) {
                                        onDiscoverDeviceAccessPointsError(error);
                                    }
                                });
                    }
                };

                // Fetching the results is delayed so the device has time to finish its own scan.
                // With the default of 15 seconds this posts the task 15 * 1000 = 15000 ms later.
                // cancel() removes it through removeCallbacksAndMessages(null).
                _handler.postDelayed(delayedTask, (params.delayTimeToFetchDeviceScanAccessPointsInSeconds * 1000));
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                onDiscoverDeviceAccessPointsError(error);
            }
        });
    }

    /**
     * Notifies the delegate of a failure during the discover device access points process
     * @param error the error that occurred
     */
    private void onDiscoverDeviceAccessPointsError(AylaError error) {
        // Used for start-scan errors, fetch errors, and empty results alike.
        WiFiSetupController.this.setState(State.DiscoverFailed);
        _delegate.discoverDeviceAPsDidFail(error, new OnRetryCallback() {
            @Override
            public void retry() {
                // Retry discovering the device's access points
                discoverDeviceAccessPoints();
            }

            @Override
            public void abort() {
                WiFiSetupController.this.setState(State.Aborted);
                // Aborting discovery calls exitSetup after cancel() has already started a
                // reconnect.
                exitSetup();
            }
        });
    }

    /********* End Discover Device Access Points State ***********/

    /********* Begin Join Device To Service State ***********/

    /**
     * Instruct the newly-connected device to join the specified SSID with the specified password.
     *
     * @param targetNetworkSSIDName        The SSID of the network to join
     * @param targetNetworkPassword        The password of the network to join
     */
    protected void joinDeviceToService(final String targetNetworkSSIDName, final String targetNetworkPassword) {
        // The delegate gets the target SSID before the token is made and the request is sent.
        this.setState(State.Joining);
        _delegate.joinDeviceToServiceWillStart(_setupDevice, targetNetworkSSIDName);
        // A new 8-character token is made on each join attempt, including retries. Confirmation
        // and registration use this latest token.
        _setupToken = ObjectUtils.generateRandomToken(8);

        Log.e("joinDeviceToService ", "ssid " + targetNetworkSSIDName);
        Log.e("joinDeviceToService ", "_deviceLatitude "+_deviceLatitude);
        Log.e("joinDeviceToService ", "_deviceLongitude "+_deviceLongitude);

        _currentRequest = _setup.connectDeviceToService(targetNetworkSSIDName,
                        targetNetworkPassword,
                        _setupToken,
                        _deviceLatitude,
                        _deviceLongitude,
                        params.connectDeviceToServiceTimeoutInSeconds,
                        new Response.Listener<AylaWifiStatus>() {
                            @Override
                            public void onResponse(AylaWifiStatus response) {

                                Log.e("joinDeviceToService ", "response ");

                                WiFiSetupController.this.setState(State.Joined);
                                _delegate.joinDeviceToServiceDidSucceed(response);
                                disconnectAPMode();
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {

                                WiFiSetupController.this.setState(State.JoinFailed);

                                Log.e("joinDeviceToService ", "AylaError "+error.toString());

                                AylaLog.e(LOG_TAG, "joinDeviceToService error:" + error);

                                // A NetworkError goes straight to reconnecting and confirming,
                                // because the phone can lose its link to the device once the
                                // device switches networks. Other errors are passed to the
                                // delegate with a retry callback.
                                if (error instanceof NetworkError) {

                                    Log.e("joinDeviceToService ", "NetworkError "+error.toString());

                                    reconnectToOriginalNetwork(true);
                                } else {

                                    Log.e("joinDeviceToService ", "joinDeviceToServiceDidFail ");

                                    _delegate.joinDeviceToServiceDidFail(error, new OnRetryCallback() {
                                        @Override
                                        public void retry() {
                                            // Retry the join service for new device
                                            joinDeviceToService(targetNetworkSSIDName, targetNetworkPassword);
                                        }

                                        @Override
                                        public void abort() {
                                            // Aborting a failed join reconnects without confirming
                                            // and leaves the state at Reconnecting rather than
                                            // Aborted.
                                            reconnectToOriginalNetwork(false);
                                        }
                                    });
                                }
                            }
                        });
    }

    /**
     * A convenience method for calling the disconnectAPMode method on the associated AylaSetup object,
     * and treating the success or failure as the same outcome.
     */
    protected void disconnectAPMode() {
        // Success and failure both continue the same way, so leaving AP mode never stops the flow.
        _currentRequest = _setup.disconnectAPMode(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                // Reconnect to the original network
                reconnectToOriginalNetwork(true);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Reconnect to the original network
                reconnectToOriginalNetwork(true);
            }
        });
    }
    /********* End Join To Service State ***********/

    /*************** Reconnect Original Network State ****************/

    /**
     * After setting up the device, reconnect to the original network before we joined the setup SSID
     */
    protected void reconnectToOriginalNetwork(final boolean needConfirmDeviceConnected) {
        // Reconnecting is set before the request, so cancel() leaves the state here unless it was
        // called from setState(Aborted).
        this.setState(State.Reconnecting);
        _currentRequest = _setup.reconnectToOriginalNetwork(
                params.reconnectToOriginalNetworkTimeoutInSeconds,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        WiFiSetupController.this.setState(State.Reconnected);
                        // Confirmation is started whether the reconnect succeeded or failed, since
                        // the phone may already be back on a usable network. It requires
                        // _setupDevice to be set, which only happens after connectToNewDevice
                        // succeeded.
                        if(needConfirmDeviceConnected){
                            // The DSN comes from the device stored by connectToNewDevice, and the
                            // token from the last join.
                            confirmDeviceConnected(_setupDevice.getDsn(), _setupToken);
                        }
                        // exitSetup runs right after confirmation is started, without waiting for
                        // it to finish. Its request then replaces the confirm request in
                        // _currentRequest.
                        exitSetup();
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        WiFiSetupController.this.setState(State.ReconnectFailed);
                        if(needConfirmDeviceConnected){
                            confirmDeviceConnected(_setupDevice.getDsn(), _setupToken);
                        }
                        exitSetup();
                    }
                });
    }

    /********* Confirm DeviceConnected To Service State ***********/

    /**
     * Confirm that the device is now connected to the service
     *
     * @param dsn        The DSN of this device
     * @param setupToken The setup token to confirm we set when starting this setup process
     */
    protected void confirmDeviceConnected(final String dsn, final String setupToken) {
        // Each confirmation, including a retry, sends the same DSN and token.
        this.setState(State.Confirming);
        _delegate.confirmDeviceConnectedWillStart();
        _currentRequest = _setup.confirmDeviceConnected(
                params.confirmDeviceConnectedToCloudTimeoutInSeconds,
                dsn,
                setupToken,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice response) {
                        WiFiSetupController.this.setState(State.Confirmed);
                        // The stored setup device is updated in place with the registration type
                        // and LAN IP from the cloud, and that same object is passed to
                        // registration.
                        WiFiSetupController.this._setupDevice.setRegistrationType(response.getRegistrationType());
                        WiFiSetupController.this._setupDevice.setLanIp(response.getLanIp());
                        _delegate.confirmDeviceConnectedDidSucceed(_setupDevice, setupToken);
                        // Registration starts only after confirmation succeeds and uses the same
                        // token that was sent to the device.
                        registerDevice(_sessionManager.getDeviceManager(), _setupDevice, setupToken);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        WiFiSetupController.this.setState(State.ConfirmFailed);
                        _delegate.confirmDeviceConnectedDidFail(error, new OnRetryCallback() {
                            @Override
                            public void retry() {
                                // Retry the confirm device connected for new device
                                confirmDeviceConnected(dsn, setupToken);
                            }

                            @Override
                            public void abort() {
                                WiFiSetupController.this.setState(State.Aborted);
                            }
                        });
                    }
                });
    }

    /********* Register Device State ***********/

    /**
     * Register the device to the current AylaUser.
     *
     * @param connectedSetupDevice The AylaSetupDevice created from the confirm connection request
     */
    protected void registerDevice(final AylaDeviceManager deviceManager,
                                  final AylaSetupDevice connectedSetupDevice,
                                  final String setupToken) {
        /********* Begin Register Device State ***********/
        this.setState(State.Registering);
        // The delegate is notified before the already-registered check, so it sees "will start"
        // even when no request follows.
        _delegate.registerDeviceWillStart();

        /**
         *  Look for a pre-existing device in the deviceManager
         *      - the device IS already registered
         *      -- notify parent delegate, @registerDeviceDidSucceed
         */
        AylaDevice existingDevice = deviceManager.deviceWithDSN(connectedSetupDevice.getDsn());
        if (existingDevice != null) {
            /**
             *  An existing AylaDevice is already registered to the AylaUser
             *      - notify the parent with existingDevice
             *      @registerDeviceDidSucceed
             */
            setState(State.Registered);
            _delegate.registerDeviceDidSucceed(existingDevice);
            return;
        }

        /**
         *  The device is NOT registered to the current AylaUser
         *      - prepare to register the device
         */
        AylaRegistration aylaRegistration = deviceManager.getAylaRegistration();
        // The candidate carries the DSN, LAN IP and token that were confirmed with the cloud.
        AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
        candidate.setDsn(connectedSetupDevice.getDsn());
        candidate.setLanIp(connectedSetupDevice.getLanIp());
        candidate.setSetupToken(setupToken);

        // A registration token is set only when the device provided one.
        if (connectedSetupDevice.getRegToken() != null) {
            candidate.setRegistrationToken(connectedSetupDevice.getRegToken());
        }

        candidate.setRegistrationType(connectedSetupDevice.getRegistrationType());

        // The state is already Registering, so this call only logs.
        setState(State.Registering);
        _currentRequest = aylaRegistration.registerCandidate(candidate,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice response) {
                        WiFiSetupController.this.setState(State.Registered);
                        _delegate.registerDeviceDidSucceed(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        WiFiSetupController.this.setState(State.RegisterFailed);
                        _delegate.registerDeviceDidFail(error, new OnRetryCallback() {
                            @Override
                            public void retry() {
                                // The retry reuses the same device manager, device and token, and
                                // the existing-device check runs again.
                                registerDevice(deviceManager, connectedSetupDevice, setupToken);
                            }

                            @Override
                            public void abort() {
                                WiFiSetupController.this.setState(State.Aborted);
                            }
                        });
                    }
                });
    }

    protected void exitSetup() {
        // Without an AylaSetup instance there is nothing to exit.
        if (_setup == null) {
            return;
        }

        // The outcome of exiting is ignored, because setup is over whether it succeeds or fails.
        _currentRequest = _setup.exitSetup(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                // Nothing to do
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Nothing to do
            }
        });
    }

    void setState(State newState) {
        AylaLog.d(LOG_TAG, "new state:" + newState.name());
        // Setting the same state again is a no-op, so cancel() is not run twice for Aborted and
        // repeated states are only logged.
        if (_state == newState) {
            return;
        }

        switch (newState) {
            // Aborting always cancels the in-flight request and any delayed fetch, then starts a
            // reconnect to the original network without confirmation. Callers that set Aborted and
            // then call reconnectToOriginalNetwork or exitSetup themselves start a second such
            // request.
            case Aborted:
                cancel();
                break;

            default:
        }

        // _state is assigned only after the switch. For Aborted, cancel() runs first and moves the
        // state through Reconnecting, but this line then leaves Aborted as the final value.
        _state = newState;
    }

    /********* End Register Device State ***********/

    /********* Checks for 2.4GHz, or open networks. *****/

    /**
     * Return true if the network to which the scanResult refers is in 2.4GHz spectrum
     *
     * @param scanResult the network to check
     * @return true if the given network is a 2.4Ghz WiFi network
     */
    public static boolean is24GHzWiFi(ScanResult scanResult) {
        // Frequencies are in MHz. Only values strictly between 2400 and 2500, so 2401 to 2499,
        // count as 2.4GHz. A null result counts as not 2.4GHz.
        return (scanResult != null && is24GHzFrequency(scanResult.frequency));
    }

    /**
     * Return true if the network to which the device scan result refers is in 2.4GHz spectrum
     *
     * @param result the network to check
     * @return true if the given network is a 2.4Ghz WiFi network
     */
    public static boolean is24GHzWiFi(AylaWifiScanResults.Result result) {
        return (result != null && is24GChannel(result.chan));
    }

    /**
     * Return true if the network with the specified ssid is an Open access point
     *
     * @param context the current context
     * @param ssid    the name of the SSID to check
     * @return true if the given network is an Open access point
     */
    public static boolean isOpenWiFi(Context context, String ssid) {
        ScanResult scanResult = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        if (scanResults != null && scanResults.size() > 0) {
            for (ScanResult result : scanResults) {
                // Android reports SSIDs in quotes, so the quotes are removed before comparing. The
                // first match wins.
                if (TextUtils.equals(ObjectUtils.unquote(result.SSID), ssid)) {
                    scanResult = result;
                    break;
                }
            }
        }

        // Only an AP whose capabilities are exactly "[ESS]" counts as open. An SSID that is not in
        // the latest scan counts as not open.
        return (scanResult != null && scanResult.capabilities.equals("[ESS]"));
    }

    /**
     * Return true if the given device scan result is an Open access point
     *
     * @param scanResult the scan result to check
     * @return true if the given network is an Open access point
     */
    public static boolean isOpenWiFi(AylaWifiScanResults.Result scanResult) {
        return (scanResult != null && scanResult.isSecurityOpen());
    }

    /**
     * Return true if the given wifi channel is in the 2.4GHz spectrum
     *
     * @param channel the channel to check
     * @return true if the channel is 2.4GHz
     */
    public static boolean is24GChannel(int channel) {
        // Channels 1 through 13 are accepted. Channel 14 and anything 0 or below are rejected.
        return channel > 0 && channel < 14;
    }

    /**
     * Return true if the given frequency is in the 2.4GHz spectrum
     *
     * @param freq the frequency to check
     * @return true if the frequency is 2.4GHz
     */
    public static boolean is24GHzFrequency(int freq) {
        return freq > 2400 && freq < 2500;
    }

    /**
     * Return true if the given frequency is in the 5GHz spectrum
     *
     * @param freq the frequency to check
     * @return true if the frequency is 5GHz
     */
    public static boolean is5GHzFrequency(int freq) {
        // Only values strictly between 4900 and 5900 MHz count as 5GHz.
        return freq > 4900 && freq < 5900;
    }
}
