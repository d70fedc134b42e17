// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners whether the cloud can be reached; it reports once when monitoring starts. */
public class AylaConnectivity {

    public interface AylaConnectivityListener {
        void connectivityChanged(boolean internetReachable, boolean lanReachable);
    }

    private final Context context;
    private final List<AylaConnectivityListener> listeners = new CopyOnWriteArrayList<>();

    public AylaConnectivity(Context context) {
        this.context = context;
    }

    public void registerListener(AylaConnectivityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @SuppressWarnings("deprecation")
    public void startMonitoring(Context ctx) {
        Context c = ctx != null ? ctx : context;
        ConnectivityManager cm = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean lan = info != null && info.isConnected();
        boolean internet = lan && !InMemoryCloud.isOffline();
        InMemoryCloud.post(() -> {
            for (AylaConnectivityListener l : listeners) {
                l.connectivityChanged(internet, lan);
            }
        });
    }
}
