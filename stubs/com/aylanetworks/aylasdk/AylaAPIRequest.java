// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;

/** A pending request; cancelling it keeps its listeners from being called. */
public class AylaAPIRequest<T> {

    /** The value handed to listeners of requests that return nothing. */
    public static class EmptyResponse {
    }

    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** A placeholder request that does nothing and calls neither listener. */
    public static <T> AylaAPIRequest<T> dummyRequest(Class<T> clazz, Response.Listener<T> ok, ErrorListener err) {
        return new AylaAPIRequest<>();
    }
}
