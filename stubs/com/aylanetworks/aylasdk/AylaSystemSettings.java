// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import android.content.Context;

/** What AylaNetworks.initialize is given. */
public class AylaSystemSettings {

    /** Names the properties the SDK manages for a device. */
    public interface DeviceDetailProvider {
        String[] getManagedPropertyNames(AylaDevice device);
    }

    /** The application context. */
    public Context context;
    /** Which properties each device exposes; null exposes all of them. */
    public DeviceDetailProvider deviceDetailProvider;
}
