// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** No route to the cloud or to the device. */
public class NetworkError extends AylaError {
    public NetworkError(String message) {
        super(ErrorType.NetworkError, message);
    }
}
