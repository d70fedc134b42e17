// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.setup;

/** The Wi-Fi networks a device in AP mode sees. */
public class AylaWifiScanResults {

    public static class Result {
        public String ssid;
        public int chan;
        String security;

        Result(String ssid, int chan, String security) {
            this.ssid = ssid;
            this.chan = chan;
            this.security = security;
        }

        public boolean isSecurityOpen() {
            return security == null || "NONE".equalsIgnoreCase(security);
        }

        @Override
        public String toString() {
            return "Result{ssid:" + ssid + ", chan:" + chan + ", security:" + security + "}";
        }
    }

    public Result[] results;

    AylaWifiScanResults(Result[] results) {
        this.results = results;
    }
}
