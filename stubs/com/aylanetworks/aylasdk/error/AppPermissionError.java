// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** An Android runtime permission the request needs has not been granted. */
public class AppPermissionError extends AylaError {
    public AppPermissionError(String message) {
        super(ErrorType.AppPermission, message);
    }
}
