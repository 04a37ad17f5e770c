/*
 * Sorts the active network into the codes 0, 1 and 2, using ConnectivityManager's deprecated
 * NetworkInfo API and reading it fresh on every call.
 */
package com.ak.device;

import android.net.ConnectivityManager;

import com.ak.common.AppContext;

public final class NetworkInfo {
    private static final int NONE = 0;
    private static final int WIFI = 1;
    private static final int OTHER = 2;

    private NetworkInfo() {
    }

    @SuppressWarnings("deprecation")
    private static android.net.NetworkInfo active() {
        // Any throw, such as a SecurityException without the network-state permission, counts as
        // no network.
        try {
            ConnectivityManager cm = AppContext.getConnectivityManager();
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        android.net.NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 any other connected network.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        android.net.NetworkInfo info = active();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Mobile, Ethernet and every other connected type report 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : OTHER;
    }
}
