// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.icc;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.InMemoryCloud;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.icc.userconsent.AylaUserConsentJob;

import java.util.ArrayList;
import java.util.List;

/** Looks up the over-the-air update jobs of devices. */
public class AylaIccManager {

    private final AylaSessionManager session;

    public AylaIccManager(AylaSessionManager session) {
        this.session = session;
    }

    /** One entry per given device that has a job; none when no job was set (InMemoryCloud.setOtaJobStatus). */
    public AylaAPIRequest<AylaUserConsentJob.Device[]> fetchUserConsentOTAJobs(String[] dsns,
            Response.Listener<AylaUserConsentJob.Device[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.requireSession(session);
            List<AylaUserConsentJob.Device> found = new ArrayList<>();
            for (String dsn : dsns == null ? new String[0] : dsns) {
                String status = InMemoryCloud.otaJobStatus(dsn);
                if (status != null) {
                    found.add(new AylaUserConsentJob.Device(dsn,
                            new AylaUserConsentJob.DeviceJob[]{new AylaUserConsentJob.DeviceJob(status)}));
                }
            }
            return found.toArray(new AylaUserConsentJob.Device[0]);
        }, ok, err);
    }
}
