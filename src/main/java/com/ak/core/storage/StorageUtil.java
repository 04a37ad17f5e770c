/*
 * Resolves the app's storage directories through AppContext's context and returns each as a string
 * path, so a file name can be appended directly.
 */
package com.ak.core.storage;

import android.content.Context;
import android.os.Environment;

import com.ak.common.AppContext;

import java.io.File;

/**
 * Storage roots of the app. Every path ends with File.separator; "" means not available.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    private static String withSeparator(File dir) {
        // A null directory, which getExternalFilesDir can return, becomes an empty string.
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    /**
     * The app's external files dir, or "" when external storage is not mounted.
     */
    public static String getExternalDir() {
        // Only MEDIA_MOUNTED passes, so read-only external storage also gives an empty string.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return withSeparator(AppContext.getContext().getExternalFilesDir(null));
    }

    public static String getInternalDir() {
        return withSeparator(AppContext.getContext().getCacheDir());
    }

    public static String getFilesDir() {
        return withSeparator(AppContext.getContext().getFilesDir());
    }

    /**
     * The app's private data dir.
     */
    public static String getRootPath() {
        Context ctx = AppContext.getContext();
        // dataDir is used as it is, with no null or empty check.
        return ctx.getApplicationInfo().dataDir + File.separator;
    }
}
