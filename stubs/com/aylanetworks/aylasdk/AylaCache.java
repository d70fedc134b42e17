// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

/** A key/value store per user, kept in memory for the whole process, across new instances and sessions. */
public class AylaCache {

    private final String email;

    public AylaCache(AylaSessionManager sessionManager) {
        this.email = sessionManager == null ? "" : sessionManager.getEmail();
    }

    public void save(String key, String value) {
        InMemoryCloud.cache(email).put(String.valueOf(key), value);
    }

    /** What was saved under the key, or null. */
    public String getData(String key) {
        return InMemoryCloud.cache(email).get(String.valueOf(key));
    }
}
