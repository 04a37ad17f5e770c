/*
 * Reads the MAC and BSSID of the current Wi-Fi connection from WifiManager on each call.
 */
package com.ak.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ak.common.AppContext;

/**
 * Wi-Fi connection values. Values that cannot be read come back as "".
 */
public final class WifiInfo {

    private WifiInfo() {
    }

    @SuppressWarnings("deprecation")
    private static android.net.wifi.WifiInfo connection() {
        // Has no guard of its own; the callers' catch blocks turn its failures into an empty
        // string.
        WifiManager wm = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static String getMac() {
        try {
            android.net.wifi.WifiInfo info = connection();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getBssid() {
        try {
            android.net.wifi.WifiInfo info = connection();
            String bssid = info == null ? null : info.getBSSID();
            return bssid == null ? "" : bssid;
        } catch (Throwable e) {
            return "";
        }
    }
}
