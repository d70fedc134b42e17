// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.setup;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.InMemoryCloud;
import com.aylanetworks.aylasdk.error.ErrorListener;

/** Registers set-up devices to the session's user. */
public class AylaRegistration {

    private final AylaSessionManager session;

    public AylaRegistration(AylaSessionManager session) {
        this.session = session;
    }

    /**
     * Registers the device that reported to the cloud with the candidate's setup token; a device the
     * user has already is returned as it is. The device then is in the device manager's list.
     */
    public AylaAPIRequest<AylaDevice> registerCandidate(AylaRegistrationCandidate candidate,
            Response.Listener<AylaDevice> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> InMemoryCloud.register(session, candidate.dsn, candidate.setupToken), ok, err);
    }
}
