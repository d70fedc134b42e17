// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

/** A key/value pair kept in the cloud for a user or a device (plain fields, so Gson can copy it). */
public class AylaDatum {

    private String key;
    private String value;
    private String createdAt;
    private String updatedAt;

    public AylaDatum() {
    }

    public AylaDatum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    AylaDatum copy() {
        AylaDatum d = new AylaDatum(key, value);
        d.createdAt = createdAt;
        d.updatedAt = updatedAt;
        return d;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }

    @Override
    public String toString() {
        return "AylaDatum{key:" + key + ", value:" + value + "}";
    }
}
