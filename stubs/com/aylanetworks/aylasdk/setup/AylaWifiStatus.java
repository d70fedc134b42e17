// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.setup;

/** The device's answer once it has joined a network. */
public class AylaWifiStatus {

    private final String dsn;
    private final String ssid;

    AylaWifiStatus(String dsn, String ssid) {
        this.dsn = dsn;
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "AylaWifiStatus{dsn:" + dsn + ", ssid:" + ssid + ", state:connected}";
    }
}
