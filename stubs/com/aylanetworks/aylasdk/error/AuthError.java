// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** The cloud refused the credentials or the session; the detail is the cloud's JSON body. */
public class AuthError extends AylaError {

    private final String detailMessage;

    public AuthError(String message, String detailMessage) {
        super(ErrorType.AuthError, message);
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
