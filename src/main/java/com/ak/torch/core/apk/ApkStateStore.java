/*
 * Stores one int per ad key in a private preferences file. Each mark call overwrites the value,
 * and a key never marked reads 0.
 */
package com.ak.torch.core.apk;

import android.content.SharedPreferences;

import com.ak.common.AppContext;

/**
 * Install state of an ad's app by ad key: 1 installed and waiting for activation, 2 activated.
 */
public final class ApkStateStore {

    private static final String NAME = "torch_apk_state";

    private ApkStateStore() {
    }

    private static SharedPreferences preferences() {
        return AppContext.getSharedPreferences(NAME);
    }

    public static void markInstalled(String key) {
        // apply writes to disk asynchronously, but the new value is visible to isPendingActive at
        // once.
        preferences().edit().putInt(key, 1).apply();
    }

    public static boolean isPendingActive(String key) {
        // Both 0 (never marked) and 2 (already activated) return false.
        return preferences().getInt(key, 0) == 1;
    }

    public static void markActivated(String key) {
        preferences().edit().putInt(key, 2).apply();
    }
}
