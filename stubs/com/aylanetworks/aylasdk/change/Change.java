// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.change;

/** One changed field of a device, such as a property value or the connection status. */
public class Change {

    private final String field;
    private final Object changedValue;

    public Change(String field, Object changedValue) {
        this.field = field;
        this.changedValue = changedValue;
    }

    @Override
    public String toString() {
        return "Change{field:" + field + ", changedValue:" + changedValue + "}";
    }
}
