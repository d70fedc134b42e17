// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.ErrorListener;

/**
 * Accounts: sign-in, sign-up with a mailed 8-digit confirmation code, and password reset by a
 * mailed link. Mail goes to InMemoryCloud.outbox() and to the log.
 */
public class AylaLoginManager {

    AylaLoginManager() {
    }

    /**
     * Signs in with a UsernameAuthProvider or a CachedAuthProvider and registers the new
     * AylaSessionManager under sessionName (replacing one of that name).
     */
    public AylaAPIRequest<AylaAuthorization> signIn(AylaAuthProvider provider, String sessionName,
            Response.Listener<AylaAuthorization> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> InMemoryCloud.signIn(provider, sessionName).getAuthorization(), ok, err);
    }

    /**
     * Signs out: the session of that name ends, its authorization is no longer accepted, and
     * getSessionManager gives null for the name.
     */
    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> signOut(String sessionName,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.signOut(sessionName);
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    public AylaAPIRequest<AylaUser> signUp(AylaUser user, AylaEmailTemplate template,
            Response.Listener<AylaUser> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> InMemoryCloud.signUp(user, template), ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> confirmSignUp(String token,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.confirmSignUp(token);
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> resendConfirmationEmail(String email, AylaEmailTemplate template,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.resendConfirmation(email, template);
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> requestPasswordReset(String email, AylaEmailTemplate template,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.requestPasswordReset(email, template);
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> resetPassword(String newPassword, String token,
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            InMemoryCloud.resetPassword(newPassword, token);
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }
}
