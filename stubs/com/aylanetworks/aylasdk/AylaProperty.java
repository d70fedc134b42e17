// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** A live handle on one property of a device: reads give the cloud's current value. */
public class AylaProperty<T> {

    private final AylaDevice device;
    private final String name;

    AylaProperty(AylaDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    private InMemoryCloud.Property record() {
        return device.record().properties.get(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) record().value;
    }

    /** The base type: "boolean" (0 or 1), "integer", "decimal" or "string". */
    public String getType() {
        return record().baseType;
    }

    public Date getDataUpdatedAt() {
        return record().updatedAt;
    }

    /** Sets the value (converted to the base type) once the device has taken it. */
    public AylaAPIRequest<AylaDatapoint<T>> createDatapoint(Object value, Map<String, String> metadata,
            Response.Listener<? super AylaDatapoint<T>> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> write(value), ok, err);
    }

    /** As createDatapoint, always through the cloud. */
    public AylaAPIRequest<AylaDatapoint<T>> createDatapointCloud(Object value, Map<String, String> metadata,
            Response.Listener<? super AylaDatapoint<T>> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> write(value), ok, err);
    }

    @SuppressWarnings("unchecked")
    private AylaDatapoint<T> write(Object value) throws AylaError {
        InMemoryCloud.Device d = device.requireOwned();
        if (!d.online) {
            throw new AylaError(AylaError.ErrorType.Timeout, "Timed out waiting for command acknowledgement");
        }
        Object converted = InMemoryCloud.coerce(record().baseType, value);
        return (AylaDatapoint<T>) (AylaDatapoint<?>) InMemoryCloud.setValue(d, name, converted);
    }

    /** Up to count of the latest values written between from and to (inclusive), oldest first. */
    @SuppressWarnings("unchecked")
    public AylaAPIRequest<AylaDatapoint<T>[]> fetchDatapoints(int count, Date from, Date to,
            Response.Listener<AylaDatapoint<T>[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            device.requireOwned();
            List<AylaDatapoint<Object>> found = new ArrayList<>();
            for (AylaDatapoint<Object> dp : record().history) {
                long t = dp.getCreatedAt().getTime();
                if ((from == null || t >= from.getTime()) && (to == null || t <= to.getTime())) {
                    found.add(dp);
                }
            }
            List<AylaDatapoint<Object>> last = found.subList(Math.max(0, found.size() - Math.max(count, 0)), found.size());
            return last.toArray((AylaDatapoint<T>[]) new AylaDatapoint[0]);
        }, ok, err);
    }
}
