// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last authorization in the app's SharedPreferences, so that a later start can resume
 * the session: getCachedProvider(context) gives a provider to sign in with, or null.
 */
public class CachedAuthProvider implements AylaAuthProvider {

    private static final String PREFS = "cached_authorization";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final AylaAuthorization authorization;

    public CachedAuthProvider(AylaAuthorization authorization) {
        this.authorization = authorization;
    }

    public AylaAuthorization getAuthorization() {
        return authorization;
    }

    /** Stores the authorization; a null authorization clears what was stored. */
    public static void cacheAuthorization(Context context, AylaAuthorization authorization) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (authorization == null || authorization.getAccessToken() == null) {
            editor.remove(KEY_ACCESS_TOKEN);
        } else {
            editor.putString(KEY_ACCESS_TOKEN, authorization.getAccessToken());
        }
        editor.apply();
    }

    /** The provider for the stored authorization, or null when none is stored. */
    public static CachedAuthProvider getCachedProvider(Context context) {
        if (context == null) {
            return null;
        }
        String token = prefs(context).getString(KEY_ACCESS_TOKEN, null);
        return token == null ? null : new CachedAuthProvider(new AylaAuthorization(token));
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
