package com.welvibex.wiser.ui.deviceprovision.interfaces

import android.net.wifi.ScanResult
import android.util.Log

import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.setup.AylaWifiStatus
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnPromptForAccessPointPasswordCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnRetryCallback
import com.welvibex.wiser.ui.deviceprovision.setupcontroller.OnSelectDeviceScanResultsCallback

/**
 * Callback interface for receiving current setup state within the onboarding controller.
 */
interface WiFiSetupInterface {

    /**
     * Called when scanning for new device access points (Step 1).
     */
    fun scanForDeviceWillStart()


    /**
     * Called when AP mode device scanning successfully completes.
     *
     * see _scannedDevices_ list of scanned access point networks.
     * see _callback_ callback with selected access point network.
     */
    fun scanForDeviceDidSucceed(scannedDevices: Array<ScanResult>, callback: OnSelectDeviceScanResultsCallback) {
        // Default body: picks the first scanned access point without asking the user, so an empty
        // array throws an index error here.
        Log.e("WiFiSetupControllerDelegate","scanForDeviceDidSucceed")
        // Implementers that should let the user choose must override this method; only
        // scanForDeviceDidSucceed has a default body in this interface.
        callback.onSelected(scannedDevices[0])

    }

    /**
     * Called when AP mode device scanning fails.
     *
     * see _error_ scan failure error.
     * see _shouldRetryCallback_ callback to determine if user should retry access point scanning.
     */
    fun scanForDeviceDidFail(error: AylaError?, shouldRetryCallback: OnRetryCallback)

    /**
     * Called when connecting to the new device access point network (Step 2).
     */
    fun connectToNewDeviceWillStart()

    /**
     * Called when connecting to the new device access point network successfully completes.
     *
     * see _setupDevice_ device connected to during setup.
     */
    fun connectToNewDeviceDidSucceed(setupDevice: AylaSetupDevice?)

    /**
     * Called when connecting to the new device access point network fails.
     *
     * see _error_ connection failure error.
     * see _shouldRetryCallback_ callback to determine if user should retry device access point connection.
     */
    fun connectToNewDeviceDidFail(error: AylaError?, shouldRetryCallback: OnRetryCallback)

    /**
     * Called when scanning the device for access points to join (Step 3).
     */
    fun discoverDeviceAPsWillStart()

    /**
     * Called when bound WiFi device successfully completes scanning for wireless access points to join.
     *
     * see _discoveredDeviceAPs_ scanned wireless access point networks nearby the device.
     * see _callback_ callback to complete WiFi network selection and credentials submission.
     */
    fun discoverDeviceAPsDidSucceed(
        discoveredDeviceAPs: Array<AylaWifiScanResults.Result>?,
        callback: OnPromptForAccessPointPasswordCallback?
    )

    /**
     * Called when device scanning for WiFi networks fails.
     *
     * see _error_ scan failure error.
     * see _shouldRetryCallback_ callback to determine if user should retry device access point scanning.
     */
    fun discoverDeviceAPsDidFail(error: AylaError?, shouldRetryCallback: OnRetryCallback)

    /**
     * Called when device should start joining a nearby WiFi network to provide service (Step 4).
     *
     * see _device_ device scanning wireless access points.
     * see _targetNetwork_ WiFi network name (SSID) being connected to.
     */
    fun joinDeviceToServiceWillStart(device: AylaSetupDevice?, targetNetwork: String?)

    /**
     * Called when device joins a nearby WiFi network without error.
     *
     * see _status_ AylaWifiStatus current WiFi connection and registration status for the device.
     * The AylaWifiStatus.getServiceStatus() returns the current WifiStatus of the connected device.
     * The AylaWifiStatus.getRegistrationType() returns the current Registration
     */
    fun joinDeviceToServiceDidSucceed(status: AylaWifiStatus?)

    /**
     * Called when device fails to join a nearby WiFi network.
     *
     * see _error_ join failure error.
     * see _shouldRetryCallback_ callback to create new join parameters and retry device joining the WiFi network.
     */
    fun joinDeviceToServiceDidFail(error: AylaError?, shouldRetryCallback: OnRetryCallback)

    /**
     * Called when confirming the bound device connected to the cloud service and was
     * able to download setup token to complete setup (Step 5).
     */
    fun confirmDeviceConnectedWillStart()

    /**
     * Called when confirming bound device connection to the cloud service completes.
     *
     * see _setupDevice_ device connected to during setup.
     * see _setupToken_ download setup token to complete device setup.
     */
    fun confirmDeviceConnectedDidSucceed(setupDevice: AylaSetupDevice?, setupToken: String?)

    /**
     * Called when confirming the bound device connected to the cloud service fails.
     *
     * see _error_ confirming connection failure error.
     * see _shouldRetryCallback_ callback to determine if user should retry confirming the device connected to the cloud service.
     */
    fun confirmDeviceConnectedDidFail(error: AylaError?, shouldRetryCallback: OnRetryCallback)

    /**
     * Called when registering the device and setting it's friendly name is about to start (Step 6).
     */
    fun registerDeviceWillStart()

    /**
     * Called when device registration successfully completes.
     *
     * see _registeredDevice_ registered device.
     */
    fun registerDeviceDidSucceed(registeredDevice: AylaDevice?)

    /**
     * Called when device registration fails.
     *
     * see AylaError error.
     * see _shouldRetryCallback_ callback to determine if user should retry device registration.
     */
    fun registerDeviceDidFail(error: AylaError?, shouldRetryCallback: OnRetryCallback)
}
