// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.util;

/** A filter applied to each scan result. */
public interface AylaPredicate<T> {
    boolean test(T t);
}
