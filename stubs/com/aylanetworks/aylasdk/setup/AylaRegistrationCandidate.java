// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.setup;

/** What registration needs to know of a confirmed device. */
public class AylaRegistrationCandidate {

    String dsn;
    String lanIp;
    String setupToken;
    String registrationToken;
    String registrationType;

    public AylaRegistrationCandidate() {
    }

    public void setDsn(String dsn) { this.dsn = dsn; }
    public void setLanIp(String lanIp) { this.lanIp = lanIp; }
    public void setSetupToken(String setupToken) { this.setupToken = setupToken; }
    public void setRegistrationToken(String registrationToken) { this.registrationToken = registrationToken; }
    public void setRegistrationType(String registrationType) { this.registrationType = registrationType; }
}
