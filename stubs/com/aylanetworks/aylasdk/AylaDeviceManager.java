// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The devices registered to the session's user, as live handles that stay the same objects. */
public class AylaDeviceManager {

    public enum DeviceManagerState { Uninitialized, Ready, Error, Paused, Shutdown }

    public interface DeviceManagerListener {
        void deviceManagerInitComplete(Map<String, AylaError> deviceFailures);

        void deviceManagerInitFailure(AylaError error, DeviceManagerState failureState);

        void deviceListChanged(ListChange change);

        void deviceManagerError(AylaError error);

        void deviceManagerStateChanged(DeviceManagerState oldState, DeviceManagerState newState);
    }

    private final AylaSessionManager session;
    private final Map<String, AylaDevice> handles = new HashMap<>();
    private final List<DeviceManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final AylaRegistration registration;

    AylaDeviceManager(AylaSessionManager session) {
        this.session = session;
        this.registration = new AylaRegistration(session);
    }

    /** The user's devices now; empty once the session has ended. */
    public List<AylaDevice> getDevices() {
        List<AylaDevice> list = new ArrayList<>();
        try {
            session.requireActive();
        } catch (AylaError e) {
            return list;
        }
        List<String> owned = new ArrayList<>();
        for (InMemoryCloud.Device d : InMemoryCloud.devicesOf(session.getEmail())) {
            owned.add(d.dsn);
            AylaDevice h = handles.get(d.dsn);
            if (h == null) {
                h = new AylaDevice(session, d);
                handles.put(d.dsn, h);
            }
            list.add(h);
        }
        handles.keySet().retainAll(owned);
        return list;
    }

    /** The user's device with this DSN, or null. */
    public AylaDevice deviceWithDSN(String dsn) {
        for (AylaDevice d : getDevices()) {
            if (d.getDsn().equals(dsn)) {
                return d;
            }
        }
        return null;
    }

    public AylaRegistration getAylaRegistration() {
        return registration;
    }

    public AylaAPIRequest<AylaDevice> fetchDeviceDetailsWithDSN(String dsn, Response.Listener<AylaDevice> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.requireOnline();
            session.requireActive();
            AylaDevice d = deviceWithDSN(dsn);
            if (d == null) {
                throw InMemoryCloud.notFound("Device");
            }
            return d;
        }, ok, err);
    }

    public void addListener(DeviceManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceManagerListener listener) {
        listeners.remove(listener);
    }

    void deviceChanged(String dsn, Change change) {
        AylaDevice d = handles.get(dsn);
        if (d != null) {
            d.notifyChanged(change);
        }
    }

    void listChanged(ListChange change) {
        InMemoryCloud.post(() -> {
            for (DeviceManagerListener l : listeners) {
                l.deviceListChanged(change);
            }
        });
    }
}
