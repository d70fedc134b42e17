// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import java.util.Date;

/** One value a property took, with the time it was written. */
public class AylaDatapoint<T> {

    private final T value;
    private final Date createdAt;

    AylaDatapoint(T value, Date createdAt) {
        this.value = value;
        this.createdAt = createdAt;
    }

    public T getValue() {
        return value;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return "AylaDatapoint{value:" + value + ", createdAt:" + createdAt + "}";
    }
}
