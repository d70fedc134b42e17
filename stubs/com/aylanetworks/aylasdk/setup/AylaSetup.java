// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.setup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.InMemoryCloud;
import com.aylanetworks.aylasdk.error.AppPermissionError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.util.AylaPredicate;
import com.aylanetworks.aylasdk.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a stand-in device in AP mode onto a Wi-Fi network: the phone (its WifiManager) joins the
 * device's access point, the device scans and joins the chosen network and reports to the cloud
 * with the setup token, and the phone returns to its own network.
 */
@SuppressWarnings("deprecation")
public class AylaSetup {

    /** In the order Android capability strings ("[WPA2-PSK-CCMP]") are matched against "NAME-". */
    public enum WifiSecurityType { NONE, WEP, WPA, WPA2, WPA3 }

    private static final String REGISTRATION_TYPE = "AP-Mode";

    private final Context context;
    /** The device whose access point the phone is on, or null. */
    private InMemoryCloud.Device joined;
    private int apNetworkId = -1;
    private int originalNetworkId = -1;

    public AylaSetup(Context context, AylaSessionManager sessionManager) throws AylaError {
        if (sessionManager == null) {
            throw new PreconditionError("Sign in before setting up a device");
        }
        if (context != null && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new AppPermissionError("The location permission is needed to scan for Wi-Fi networks");
        }
        this.context = context;
    }

    private WifiManager wifi() {
        return context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private InMemoryCloud.Device requireJoined() throws AylaError {
        if (joined == null || !joined.isApMode()) {
            throw new NetworkError("Not connected to the device's access point");
        }
        return joined;
    }

    /** The phone's scan: the access points of the stand-in devices and the phone's own scan results. */
    public AylaAPIRequest<ScanResult[]> scanForAccessPoints(int timeoutInSeconds, AylaPredicate<ScanResult> filter,
            Response.Listener<ScanResult[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            WifiManager wifi = wifi();
            if (wifi != null && !wifi.isWifiEnabled()) {
                throw new PreconditionError("Wi-Fi is turned off");
            }
            List<ScanResult> found = new ArrayList<>();
            List<String> ssids = new ArrayList<>();
            for (InMemoryCloud.Device d : InMemoryCloud.devicesInApMode()) {
                ScanResult r = new ScanResult();
                r.SSID = d.apSsid;
                r.BSSID = d.mac;
                r.capabilities = "[ESS]";
                r.frequency = 2437;
                r.level = -45;
                found.add(r);
                ssids.add(d.apSsid);
            }
            List<ScanResult> phone = wifi == null ? null : wifi.getScanResults();
            for (int i = 0; phone != null && i < phone.size(); i++) {
                if (!ssids.contains(phone.get(i).SSID)) {
                    found.add(phone.get(i));
                }
            }
            List<ScanResult> kept = new ArrayList<>();
            for (ScanResult r : found) {
                if (filter == null || filter.test(r)) {
                    kept.add(r);
                }
            }
            return kept.toArray(new ScanResult[0]);
        }, ok, err);
    }

    /** The phone joins the device's access point and reads the device's DSN. */
    public AylaAPIRequest<AylaSetupDevice> connectToNewDevice(String ssid, String password, WifiSecurityType securityType,
            int timeoutInSeconds, Response.Listener<AylaSetupDevice> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            String name = ObjectUtils.unquote(ssid);
            InMemoryCloud.Device device = null;
            for (InMemoryCloud.Device d : InMemoryCloud.devicesInApMode()) {
                if (d.apSsid.equals(name)) {
                    device = d;
                }
            }
            if (device == null) {
                throw new AylaError(AylaError.ErrorType.Timeout, "Timed out connecting to " + name);
            }
            WifiManager wifi = wifi();
            if (wifi != null) {
                if (apNetworkId == -1) {
                    WifiInfo info = wifi.getConnectionInfo();
                    originalNetworkId = info == null ? -1 : info.getNetworkId();
                } else {
                    wifi.removeNetwork(apNetworkId);
                }
                WifiConfiguration conf = new WifiConfiguration();
                conf.SSID = "\"" + name + "\"";
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                apNetworkId = wifi.addNetwork(conf);
                if (apNetworkId == -1 || !wifi.enableNetwork(apNetworkId, true)) {
                    apNetworkId = -1;
                    throw new NetworkError("Unable to join " + name);
                }
            }
            joined = device;
            return new AylaSetupDevice(device.dsn, null, REGISTRATION_TYPE);
        }, ok, err);
    }

    /** Asks the device to scan for networks. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> startDeviceScanForAccessPoints(
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            requireJoined();
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /**
     * The networks the device sees (its networks and the access points of the other devices in AP
     * mode) that the filter keeps; the filter is asked once per network.
     */
    public AylaAPIRequest<AylaWifiScanResults> fetchDeviceAccessPoints(AylaPredicate<AylaWifiScanResults.Result> filter,
            Response.Listener<AylaWifiScanResults> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.Device device = requireJoined();
            List<AylaWifiScanResults.Result> seen = new ArrayList<>();
            for (InMemoryCloud.Network n : device.networks) {
                seen.add(new AylaWifiScanResults.Result(n.ssid, n.chan, n.security));
            }
            for (InMemoryCloud.Device d : InMemoryCloud.devicesInApMode()) {
                if (d != device) {
                    seen.add(new AylaWifiScanResults.Result(d.apSsid, 6, "NONE"));
                }
            }
            List<AylaWifiScanResults.Result> kept = new ArrayList<>();
            for (AylaWifiScanResults.Result r : seen) {
                if (filter == null || filter.test(r)) {
                    kept.add(r);
                }
            }
            return new AylaWifiScanResults(kept.toArray(new AylaWifiScanResults.Result[0]));
        }, ok, err);
    }

    /**
     * The device joins the network with the password and reports to the cloud with the setup
     * token. A wrong password fails with "invalid key".
     */
    public AylaAPIRequest<AylaWifiStatus> connectDeviceToService(String ssid, String password, String setupToken,
            Double latitude, Double longitude, int timeoutInSeconds,
            Response.Listener<AylaWifiStatus> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.Device d = requireJoined();
            InMemoryCloud.joinNetwork(d, ssid, password, setupToken);
            return new AylaWifiStatus(d.dsn, ssid);
        }, ok, err);
    }

    /** The device turns its access point off, so the phone loses it. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> disconnectAPMode(
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.leaveApMode(requireJoined());
            joined = null;
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /** The phone forgets the device's access point and rejoins the network it was on. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> reconnectToOriginalNetwork(int timeoutInSeconds,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            restorePhoneNetwork();
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /** Checks with the cloud that the device reported with this setup token. */
    public AylaAPIRequest<AylaSetupDevice> confirmDeviceConnected(int timeoutInSeconds, String dsn, String setupToken,
            Response.Listener<AylaSetupDevice> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.Device d = InMemoryCloud.confirmConnected(dsn, setupToken);
            return new AylaSetupDevice(d.dsn, d.lanIp, REGISTRATION_TYPE);
        }, ok, err);
    }

    /** Ends the set-up; the phone returns to its own network if it is still on a device's. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> exitSetup(
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            if (apNetworkId != -1) {
                restorePhoneNetwork();
            }
            joined = null;
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    private void restorePhoneNetwork() {
        WifiManager wifi = wifi();
        if (wifi != null) {
            if (apNetworkId != -1) {
                wifi.removeNetwork(apNetworkId);
            }
            if (originalNetworkId != -1) {
                wifi.enableNetwork(originalNetworkId, true);
            } else {
                wifi.reconnect();
            }
        }
        apNetworkId = -1;
        originalNetworkId = -1;
        joined = null;
    }
}
