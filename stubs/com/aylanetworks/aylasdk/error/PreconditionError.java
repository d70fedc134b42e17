// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.error;

/** A request could not start because something it needs is missing. */
public class PreconditionError extends AylaError {
    public PreconditionError(String message) {
        super(ErrorType.Precondition, message);
    }
}
