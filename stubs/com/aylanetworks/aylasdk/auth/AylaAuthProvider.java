// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.auth;

/** Something the login manager can sign in with: credentials or a cached authorization. */
public interface AylaAuthProvider {
}
