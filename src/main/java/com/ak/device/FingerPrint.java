/*
 * init builds a seed from Build.FINGERPRINT and the Android id, and generate hashes it; until init
 * runs, generate returns an empty string. Both methods lock the class, and the seed changes only
 * when init is called again.
 */
package com.ak.device;

import android.os.Build;
import android.text.TextUtils;

import com.ak.common.hash.FileHashUtil;

/**
 * Device fingerprint: the MD5 of the build fingerprint and the Android id.
 */
public final class FingerPrint {
    private static String seed = "";

    private FingerPrint() {
    }

    public static synchronized void init() {
        String fp = Build.FINGERPRINT;
        seed = (fp == null ? "" : fp) + DeviceInfo.getAndroidId();
    }

    /**
     * MD5 of the seed, or "" when there is none.
     */
    public static synchronized String generate() {
        return TextUtils.isEmpty(seed) ? "" : FileHashUtil.md5(seed);
    }
}
