// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.setup;

/** A device being set up, as it answers over its access point or as the cloud confirms it. */
public class AylaSetupDevice {

    private final String dsn;
    private String lanIp;
    private String registrationType;

    AylaSetupDevice(String dsn, String lanIp, String registrationType) {
        this.dsn = dsn;
        this.lanIp = lanIp;
        this.registrationType = registrationType;
    }

    public String getDsn() { return dsn; }
    public String getLanIp() { return lanIp; }
    public void setLanIp(String lanIp) { this.lanIp = lanIp; }
    /** The stand-in devices register with the setup token only, so they have no registration token. */
    public String getRegToken() { return null; }
    public String getRegistrationType() { return registrationType; }
    public void setRegistrationType(String registrationType) { this.registrationType = registrationType; }

    @Override
    public String toString() {
        return "AylaSetupDevice{dsn:" + dsn + ", lanIp:" + lanIp + "}";
    }
}
