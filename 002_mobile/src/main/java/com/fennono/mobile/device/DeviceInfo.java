/*
 * Static readers of the host app's label and version and of the device's Wi-Fi and active-network
 * state. buildBody calls each of them for every request, so each value is read fresh at that
 * moment.
 */
package com.fennono.mobile.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Facts about the host app and the network, sent with each request and each error report.
 */
public class DeviceInfo {

    public static String getAppName(Context context) {
        // The label comes back from the package manager as a CharSequence and is turned into a
        // String.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The host app's versionName, or "" when the package manager does not know the package.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A device without Wi-Fi has no WifiManager and counts as Wi-Fi off.
     */
    public static boolean isWifiEnabled(Context context) {
        // The service is looked up on the application context rather than on the given one.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * The type name of the active network, such as "WIFI" or "MOBILE", or "NONE" when there is none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo answers null when there is no active network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo == null ? "NONE" : networkInfo.getTypeName();
    }
}
