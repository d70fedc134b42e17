// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A live handle, within one session, on a device registered to the signed-in user. Its getters read
 * the cloud's current state. It exposes the properties that the registered DeviceDetailProvider
 * names for it (all of the device's properties when none is registered).
 */
public class AylaDevice {

    public enum ConnectionStatus { Online, Offline }

    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanActive, AylaError error);
    }

    private final AylaSessionManager session;
    private final InMemoryCloud.Device rec;
    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** The exposed properties by name; null until the provider has been asked. */
    private Map<String, AylaProperty<?>> exposed;

    AylaDevice(AylaSessionManager session, InMemoryCloud.Device rec) {
        this.session = session;
        this.rec = rec;
        String[] names = null;
        AylaSystemSettings.DeviceDetailProvider provider =
                AylaNetworks.sharedInstance().getSystemSettings().deviceDetailProvider;
        if (provider != null) {
            names = provider.getManagedPropertyNames(this);
        }
        if (names == null) {
            names = rec.properties.keySet().toArray(new String[0]);
        }
        Map<String, AylaProperty<?>> map = new LinkedHashMap<>();
        for (String name : names) {
            rec.properties.computeIfAbsent(name, n -> new InMemoryCloud.Property("integer"));
            map.put(name, new AylaProperty<>(this, name));
        }
        exposed = map;
    }

    InMemoryCloud.Device record() {
        return rec;
    }

    public String getDsn() { return rec.dsn; }
    public String getDeviceName() { return rec.productName; }
    public String getProductName() { return rec.productName; }
    public String getOemModel() { return rec.oemModel; }
    public String getMac() { return rec.mac; }
    public String getSwVersion() { return rec.swVersion; }
    /** The Wi-Fi network the device is on ("" when it is on none). */
    public String getSsid() { return rec.ssid; }
    public boolean isOnline() { return rec.online; }
    public ConnectionStatus getConnectionStatus() { return rec.online ? ConnectionStatus.Online : ConnectionStatus.Offline; }
    /** The stand-in talks to devices only through the cloud. */
    public boolean isLanModeActive() { return false; }
    public boolean isGateway() { return false; }

    /** The exposed property of that name, or null. */
    public AylaProperty<?> getProperty(String name) {
        return exposed == null ? null : exposed.get(name);
    }

    /** The exposed properties; while the provider is being asked, all of the device's properties. */
    public List<AylaProperty<?>> getProperties() {
        if (exposed != null) {
            return new ArrayList<>(exposed.values());
        }
        List<AylaProperty<?>> all = new ArrayList<>();
        for (String name : rec.properties.keySet()) {
            all.add(new AylaProperty<>(this, name));
        }
        return all;
    }

    public void addListener(DeviceChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    void notifyChanged(Change change) {
        InMemoryCloud.post(() -> {
            for (DeviceChangeListener l : listeners) {
                l.deviceChanged(this, change);
            }
        });
    }

    /** The device's record, once the session is valid, the cloud reachable and the device still the user's. */
    InMemoryCloud.Device requireOwned() throws AylaError {
        InMemoryCloud.requireOnline();
        session.requireActive();
        if (!session.getEmail().equals(rec.owner)) {
            throw InMemoryCloud.notFound("Device");
        }
        return rec;
    }

    AylaSchedule scheduleRecord(String name) throws AylaError {
        for (AylaSchedule s : requireOwned().schedules) {
            if (s.getName().equals(name)) {
                return s;
            }
        }
        throw InMemoryCloud.notFound("Schedule");
    }

    // ------------------------------------------------------------------ device datums

    public AylaAPIRequest<AylaDatum> fetchAylaDatum(String key, Response.Listener<AylaDatum> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            AylaDatum d = requireOwned().datums.get(key);
            if (d == null) {
                throw InMemoryCloud.notFound("Datum");
            }
            return d.copy();
        }, ok, err);
    }

    public AylaAPIRequest<AylaDatum> createDatum(String key, String value, Response.Listener<AylaDatum> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> AylaSessionManager.createDatum(requireOwned().datums, key, value), ok, err);
    }

    public AylaAPIRequest<AylaDatum> updateDatum(String key, String value, Response.Listener<AylaDatum> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> AylaSessionManager.updateDatum(requireOwned().datums, key, value), ok, err);
    }

    // ------------------------------------------------------------------ device management

    /** Renames the device; getDeviceName and getProductName give the new name. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> updateProductName(String name,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.Device d = requireOwned();
            if (name == null || name.trim().isEmpty()) {
                throw InMemoryCloud.invalid("product_name", "can't be blank");
            }
            d.productName = name;
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /** Removes the device from the user's account, with its datums and schedules. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> unregister(
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.unregister(requireOwned());
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /** The device forgets its Wi-Fi, goes offline and turns its set-up access point on again. */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> factoryReset(
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.Device d = requireOwned();
            if (!d.online) {
                throw new AylaError(AylaError.ErrorType.Timeout, "Timed out waiting for command acknowledgement");
            }
            InMemoryCloud.factoryReset(d);
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    // ------------------------------------------------------------------ schedules

    /** Copies of all the device's schedule slots, active or not. */
    public AylaAPIRequest<AylaSchedule[]> fetchSchedules(Response.Listener<AylaSchedule[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            List<AylaSchedule> slots = requireOwned().schedules;
            AylaSchedule[] out = new AylaSchedule[slots.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = AylaSchedule.copyOf(slots.get(i), this);
            }
            return out;
        }, ok, err);
    }

    /** Stores all the fields of the schedule in its slot. */
    public AylaAPIRequest<AylaSchedule> updateSchedule(AylaSchedule schedule,
            Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> storeSchedule(schedule, schedule != null && schedule.isActive()), ok, err);
    }

    /** Stores the fields of the schedule in its slot, inactive. */
    public AylaAPIRequest<AylaSchedule> disableSchedule(AylaSchedule schedule,
            Response.Listener<AylaSchedule> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> storeSchedule(schedule, false), ok, err);
    }

    private AylaSchedule storeSchedule(AylaSchedule schedule, boolean active) throws AylaError {
        if (schedule == null) {
            throw new PreconditionError("No schedule given");
        }
        AylaSchedule rec = scheduleRecord(schedule.getName());
        rec.copyFields(schedule);
        rec.setActive(active);
        return AylaSchedule.copyOf(rec, this);
    }

    @Override
    public String toString() {
        return "AylaDevice{dsn:" + rec.dsn + ", name:" + rec.productName + ", " + getConnectionStatus() + "}";
    }
}
