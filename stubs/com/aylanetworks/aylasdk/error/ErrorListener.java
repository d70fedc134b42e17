// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** Receives the failure of an asynchronous request, on the main thread. */
public interface ErrorListener {
    void onErrorResponse(AylaError error);
}
