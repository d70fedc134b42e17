// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.Map;

/** The session of a signed-in user, registered under the name given to signIn. */
public class AylaSessionManager {

    private final String name;
    private final String email;
    private final AylaAuthorization authorization;
    private final AylaDeviceManager deviceManager;
    private boolean ended;

    AylaSessionManager(String name, String email, AylaAuthorization authorization) {
        this.name = name;
        this.email = email;
        this.authorization = authorization;
        this.deviceManager = new AylaDeviceManager(this);
    }

    String getEmail() { return email; }
    AylaAuthorization getAuthorization() { return authorization; }

    public AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    void end() {
        ended = true;
    }

    void requireActive() throws AylaError {
        if (ended) {
            throw InMemoryCloud.sessionExpired();
        }
    }

    private InMemoryCloud.User user() throws AylaError {
        InMemoryCloud.requireOnline();
        requireActive();
        return InMemoryCloud.user(email);
    }

    @Override
    public String toString() {
        return "AylaSessionManager{" + name + ", " + email + (ended ? ", ended" : "") + "}";
    }

    // ------------------------------------------------------------------ profile

    public AylaAPIRequest<AylaUser> fetchUserProfile(Response.Listener<AylaUser> ok, ErrorListener err) {
        // Nothing is sent over the network here: the profile is read from the in-memory cloud and
        // delivered later on the main looper, whereas the SDK fetches it from the cloud service
        // over HTTP.
        return InMemoryCloud.call(() -> user().profile.profileCopy(), ok, err);
    }

    /** Stores every field of the given user that is neither null nor empty; the e-mail stays. */
    public AylaAPIRequest<AylaUser> updateUserProfile(AylaUser changes, Response.Listener<AylaUser> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.User u = user();
            if (changes != null) {
                u.profile.mergeProfile(changes);
            }
            return u.profile.profileCopy();
        }, ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> updatePassword(String currentPassword, String newPassword,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.User u = user();
            if (currentPassword == null || !currentPassword.equals(u.password)) {
                throw InMemoryCloud.invalid("current_password", "is invalid");
            }
            if (currentPassword.equals(newPassword)) {
                throw new AylaError(AylaError.ErrorType.InvalidArgument, "Current and new password are identical");
            }
            if (newPassword == null || newPassword.isEmpty()) {
                throw InMemoryCloud.invalid("password", "can't be blank");
            }
            u.password = newPassword;
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    // ------------------------------------------------------------------ user datums

    /** All of the user's datums, in the order they were created. */
    public AylaAPIRequest<AylaDatum[]> fetchAylaDatums(Response.Listener<AylaDatum[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            Map<String, AylaDatum> datums = user().datums;
            AylaDatum[] out = new AylaDatum[datums.size()];
            int i = 0;
            for (AylaDatum d : datums.values()) {
                out[i++] = d.copy();
            }
            return out;
        }, ok, err);
    }

    public AylaAPIRequest<AylaDatum> createDatum(String key, String value, Response.Listener<AylaDatum> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> createDatum(user().datums, key, value), ok, err);
    }

    public AylaAPIRequest<AylaDatum> updateDatum(String key, String value, Response.Listener<AylaDatum> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> updateDatum(user().datums, key, value), ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> deleteDatum(String key,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            if (user().datums.remove(key) == null) {
                throw InMemoryCloud.notFound("Datum");
            }
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /** Adds a datum; a key that exists fails with "has already been taken". A null value is stored as "". */
    static AylaDatum createDatum(Map<String, AylaDatum> datums, String key, String value) throws AylaError {
        if (key == null || key.isEmpty()) {
            throw InMemoryCloud.invalid("key", "can't be blank");
        }
        if (datums.containsKey(key)) {
            throw InMemoryCloud.invalid("key", "has already been taken");
        }
        AylaDatum d = new AylaDatum(key, value == null ? "" : value);
        d.setCreatedAt(InMemoryCloud.now());
        d.setUpdatedAt(d.getCreatedAt());
        datums.put(key, d);
        return d.copy();
    }

    /** Replaces the value of a datum; a key that does not exist fails as not found. */
    static AylaDatum updateDatum(Map<String, AylaDatum> datums, String key, String value) throws AylaError {
        AylaDatum d = key == null ? null : datums.get(key);
        if (d == null) {
            throw InMemoryCloud.notFound("Datum");
        }
        d.setValue(value == null ? "" : value);
        d.setUpdatedAt(InMemoryCloud.now());
        return d.copy();
    }
}
