// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.aylanetworks.aylasdk.AylaNetworks;

import java.util.Locale;

/** Phone and app facts for the support e-mail. */
public class SystemInfoUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getNetworkOperator() {
        Context context = AylaNetworks.sharedInstance().getSystemSettings().context;
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperatorName();
        return operator == null ? "" : operator;
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            context = AylaNetworks.sharedInstance().getSystemSettings().context;
        }
        if (context == null) {
            return "";
        }
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }
}
