// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

/** Entry point of the SDK: settings, the login manager and the sessions by name. */
public class AylaNetworks {

    private static AylaNetworks instance;

    private AylaSystemSettings settings;
    private final AylaLoginManager loginManager = new AylaLoginManager();

    private AylaNetworks(AylaSystemSettings settings) {
        this.settings = settings;
    }

    /** Starts the SDK, or takes the new settings when it runs already (its sessions stay). */
    public static synchronized void initialize(AylaSystemSettings settings) {
        AylaSystemSettings s = settings != null ? settings : new AylaSystemSettings();
        if (instance == null) {
            instance = new AylaNetworks(s);
        } else {
            instance.settings = s;
        }
    }

    /** The SDK; it starts with default settings (no context, no DeviceDetailProvider) when not initialized. */
    public static synchronized AylaNetworks sharedInstance() {
        if (instance == null) {
            instance = new AylaNetworks(new AylaSystemSettings());
        }
        return instance;
    }

    public AylaSystemSettings getSystemSettings() {
        return settings;
    }

    public AylaLoginManager getLoginManager() {
        return loginManager;
    }

    /** The session signIn registered under this name, or null when there is none. */
    public AylaSessionManager getSessionManager(String sessionName) {
        return InMemoryCloud.session(sessionName);
    }

    /** Where the app sends its log e-mails. */
    public static String getSupportEmail() {
        return "support@wiser.vendor.example";
    }

    public static String getVersion() {
        return "1.0-standin";
    }
}
