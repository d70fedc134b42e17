// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** Base of every error the stand-in reports; the message carries the text the callers match. */
public class AylaError extends Exception {

    public enum ErrorType { AuthError, ServerError, NetworkError, Precondition, AppPermission, Timeout, InvalidArgument }

    private final ErrorType errorType;

    public AylaError(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
