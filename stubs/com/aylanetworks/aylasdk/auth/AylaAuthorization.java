// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.auth;

/** What a successful sign-in returns: the access token of the new session. */
public class AylaAuthorization {

    private final String accessToken;

    public AylaAuthorization(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "AylaAuthorization{accessToken:" + accessToken + "}";
    }
}
