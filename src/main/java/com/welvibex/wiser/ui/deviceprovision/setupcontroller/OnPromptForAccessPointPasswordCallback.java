package com.welvibex.wiser.ui.deviceprovision.setupcontroller;

/**
 * Handed to the delegate with the access points the setup device can see: the delegate calls
 * onPasswordReceived() with the network the device should join and its password, or
 * onRescanForAccessPoints() to have the device scan again.
 */
public interface OnPromptForAccessPointPasswordCallback {

    /**
     * ssid names the network the device should join, and password is that network's password.
     */
    void onPasswordReceived(String ssid, String password);

    /**
     * Asks for a new scan instead of joining a network.
     */
    void onRescanForAccessPoints();
}
