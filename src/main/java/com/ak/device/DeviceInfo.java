/*
 * Reads build and identity values from Build, TelephonyManager and Settings.Secure on every call.
 * The exception is m2id, which is hashed once and then cached.
 */
package com.ak.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ak.common.AppContext;
import com.ak.common.hash.FileHashUtil;

/**
 * Device identity. Values that cannot be read come back as "".
 */
public final class DeviceInfo {
    /**
     * Volatile cache; two threads may both compute it on the first calls, and the last write
     * stays.
     */
    private static volatile String m2id;

    private DeviceInfo() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }

    @SuppressWarnings("deprecation")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A null service gives an empty string, as does any throw.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getM2id() {
        if (m2id == null) {
            // Computed on the first call and kept for the process, so an IMEI or Android id read
            // that failed at that moment stays in the hash. A null part is appended as the text
            // null.
            m2id = FileHashUtil.md5(getImei() + getAndroidId() + getSerial());
        }
        return m2id;
    }
}
