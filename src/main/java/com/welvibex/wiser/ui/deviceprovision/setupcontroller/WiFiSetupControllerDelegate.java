package com.welvibex.wiser.ui.deviceprovision.setupcontroller;

import android.net.wifi.ScanResult;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults;
import com.aylanetworks.aylasdk.setup.AylaWifiStatus;

/**
 * WiFiSetupControllerDelegate contains a series of callbacks related to WiFiSetupController
 * process.
 * </p><br>
 * This delegates are either invoked on the setup process start and end point.
 * </p>
 *
 */
public interface WiFiSetupControllerDelegate {

    /**
     * Shared tag for every default implementation's log entry. As an interface field it is
     * implicitly public static final, so implementors see it as a constant.
     */
    String LOG_TAG = "WiFiSetupControllerDelegate";


    /**
     * Called immediately prior to start scanning for the newly connected device's AP.
     */
    default void scanForDeviceWillStart() {
        // The notifications before a step and after its success only log at error level, so
        // overriding them is optional and leaving them out changes no flow.
        Log.e(LOG_TAG,"scanForDeviceWillStart");
    }

    /**
     * Called to indicate successful scanning for devices, and potentially a need for
     * user input to select the desired device. If the SSID was provided in the constructor,
     * this method should simply return the ScanResult for the device with that SSID. If the SSID
     * was not specified at construction time, this function should present a list of the
     * candidate devices to the user and return the one selected by the user.
     *
     * @param scanResults Array of ScanResult objects discovered by the scan()
     * @param callback    OnSelectDeviceScanResultsCallback to be invoked with the chosen ScanResult
     */
    default void scanForDeviceDidSucceed(final ScanResult[] scanResults,
                                         final OnSelectDeviceScanResultsCallback callback) {
        Log.e(LOG_TAG,"scanForDeviceDidSucceed");
        // Takes the first scan result without checking the length, so an empty array throws
        // ArrayIndexOutOfBoundsException here and the callback is never invoked. Override this
        // when more than one candidate may be found or the user must choose.
        callback.onSelected(scanResults[0]);
    }

    /**
     * Called to indicate failure during scanning for devices. The delegate should
     * determine whether to retry the scan if possible. Default not to retry.
     *
     * @param error    AylaError object describing the error that occurred.
     * @param callback OnRetryCallback to be invoked with true if a retry is desired, or false
     *                 for no retry
     */

    default void scanForDeviceDidFail(final AylaError error, final OnRetryCallback callback) {
        Log.e(LOG_TAG, "scanForDeviceDidFail, default not to retry for error:" + error);
        // Every failure default calls abort() instead of asking for a retry, so any failure ends
        // the flow unless the method is overridden. The error is only logged, and it is not passed
        // to the callback.
        callback.abort();
    }


    /**
     * Called immediately prior to start a connection to the desired device.
     */
    default void connectToNewDeviceWillStart() {
        Log.e(LOG_TAG, "connectToNewDeviceWillStart");
    }

    /**
     * Called when the connection to the desired device has
     * succeeded and communication with the AylaSetupDevice has been achieved.
     *
     * @param newDevice AylaSetupDevice connected to
     */

    default void connectToNewDeviceDidSucceed(final AylaSetupDevice newDevice) {
        Log.e(LOG_TAG, "connectToNewDeviceDidSucceed");

    }

    /**
     * Called to indicate failure during connecting to device.
     * The delegate should determine whether to retry the connection if
     * possible. Default to not retry
     *
     * @param error    AylaError describing reason for failure.
     * @param callback OnRetryCallback to be invoked with true if a retry is desired, or false
     *                 for no retry
     */
    default void connectToNewDeviceDidFail(final AylaError error, final OnRetryCallback callback) {
        AylaLog.e(LOG_TAG, "connectToNewDeviceDidFail, default not to retry for error:" + error);
        // Logs through AylaLog rather than android.util.Log, as the other failure defaults do, so
        // these entries follow the Ayla SDK's logging settings and not only logcat.
        callback.abort();
    }

    /**
     * Called immediately prior to start discovering Access Points from the setup device.
     */
    default void discoverDeviceAPsWillStart() {
        Log.e(LOG_TAG, "discoverDeviceAPsWillStart");
    }

    /**
     * Called to indicate successful discover of the access points (APs) visible to the
     * setup device. The setup device will prompt the user for selection of an
     * appropriate AP and subsequently request a password for that access point if appropriate.
     *
     * @param results  Array of AylaWifiScanResults.Result items indicating the APs discovered
     *                 by the setup device
     * @param callback The OnPromptForAccessPointPasswordCallback to be invoked when an access point
     *                 has been selected, or null to abort the set.
     */
    default void discoverDeviceAPsDidSucceed(final AylaWifiScanResults.Result[] results,
                                             final OnPromptForAccessPointPasswordCallback callback) {
        // Does nothing with the callback, so no access point is selected and no password is
        // supplied. Implementations that expect setup to go past discovery must override this and
        // invoke the callback.
        Log.e(LOG_TAG, "discoverDeviceAPsDidSucceed");
    }

    /**
     * Called to indicate failure during discovery of Access Points from the setup device.
     * The delegate should determine whether to retry the discovery if possible. Default to not retry
     *
     * @param error    AylaError describing the failure
     * @param callback OnRetryCallback to be invoked with true if a retry is desired, or false
     *                 for no retry
     */
    default void discoverDeviceAPsDidFail(final AylaError error, final OnRetryCallback callback) {
        AylaLog.e(LOG_TAG, "discoverDeviceAPsDidFail, default not to retry for error:" + error);
        // Ends the flow after AP discovery fails. Overriding this with a retry is needed if the
        // device may still be starting its access point.
        callback.abort();
    }

    /**
     * Called immediately prior to start joining the desired wiser service.
     *
     * @param wifiSetupDevice  the setup device
     * @param password         password of the access point to join
     */
    default void joinDeviceToServiceWillStart(AylaSetupDevice wifiSetupDevice, String password) {
        // The password arrives here as plain text and is not written to the log; keep it out of
        // any message added to this default.
        Log.e(LOG_TAG, "joinDeviceToServiceWillStart");
    }

    /**
     * Called to indicate successful connection of the setup device.
     *
     * @param wifiStatus AylaWifiStatus with details about the current AP
     */
    default void joinDeviceToServiceDidSucceed(AylaWifiStatus wifiStatus) {
        Log.e(LOG_TAG, "joinDeviceToServiceDidSucceed");
    }

    /**
     * called to indicate failure during connection.
     * The delegate should determine whether to retry the connection if
     * possible.
     *
     * @param error    AylaError describing the failure
     * @param callback OnRetryCallback to be invoked with true if a retry is desired, or false
     *                 for no retry
     */
    default void joinDeviceToServiceDidFail(final AylaError error, OnRetryCallback callback) {
        AylaLog.e(LOG_TAG, "joinDeviceToServiceDidFail, default not to retry for error:" + error);
        // Ends the flow when the device cannot join the service. No retry is attempted, even for
        // errors that might be temporary.
        callback.abort();
    }

    /**
     * Called immediately prior to start deciding if the phone can connect to the desired device.
     */
    default void confirmDeviceConnectedWillStart() {
        Log.e(LOG_TAG, "confirmDeviceConnectedWillStart");
    }

    /**
     * Called to indicate successful connection back to the service by the phone.
     * A new AylaSetupDevice is returned based on the new connection.
     *
     * @param oldSetupDevice the original AylaSetupDevice
     * @param newIpAddr      String indicating the new ip address of the setup device.
     */
    default void confirmDeviceConnectedDidSucceed(AylaSetupDevice oldSetupDevice, String
            newIpAddr) {
        // Only logs and ignores both arguments. An override that needs the device's new address
        // must take it from newIpAddr.
        Log.e(LOG_TAG, "confirmDeviceConnectedDidSucceed");
    }

    /**
     * Called to indicate failure during which the phone is verifying  to connection.
     * The delegate should determine whether to retry the connection if
     * possible.
     *
     * @param error    AylaError describing the failure
     * @param callback OnRetryCallback to be invoked with true if a retry is desired, or false
     *                 for no retry
     */
    default void confirmDeviceConnectedDidFail(final AylaError error, OnRetryCallback callback) {
        AylaLog.e(LOG_TAG, "confirmDeviceConnectedDidFail, default not to retry for error:" + error);
        // Ends the flow when the phone cannot confirm the connection back to the service.
        callback.abort();
    }

    /**
     * Called just prior to start registering the phone's connection back to the service.
     */
    default void registerDeviceWillStart() {
        Log.e(LOG_TAG, "registerDeviceWillStart");
    }

    /**
     * Called to indicate successful registration of the device
     *
     * @param aylaDevice the newly registered AylaDevice
     */
    default void registerDeviceDidSucceed(AylaDevice aylaDevice) {
        Log.e(LOG_TAG, "registerDeviceDidSucceed");
    }

    /**
     * Called to indicate failure during registration
     * The delegate should determine whether to retry the registration
     * if possible. Default to not retry.
     *
     * @param error    AylaError describing the failure
     * @param callback OnRetryCallback to be invoked with true if a retry is desired, or false
     *                 for no retry
     */
    default void registerDeviceDidFail(final AylaError error, final OnRetryCallback callback) {
        AylaLog.e(LOG_TAG, "registerDeviceDidFail, default not to retry for error:" + error);
        // Ends the flow when registration fails. An override may call the callback to retry
        // instead.
        callback.abort();
    }


}
