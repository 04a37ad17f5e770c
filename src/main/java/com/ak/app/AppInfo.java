/*
 * Answers questions about packages through the host's PackageManager, which it fetches from
 * AppContext on every call. Lookups go through getPackageInfo, which turns an empty name or
 * NameNotFoundException into null. The public methods map that null to false, an empty string or
 * -1 instead of throwing. getAppInfo packs the versions and label of a context's own package into
 * a JSON string.
 */
package com.ak.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.ak.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questions about installed packages.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * AppContext must already hold a context, or this throws NullPointerException.
     */
    private static PackageManager pm() {
        return AppContext.getContext().getPackageManager();
    }

    private static PackageInfo getPackageInfo(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            // Flags 0 request no extra sections; name, versions and applicationInfo are still
            // filled.
            return pm().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(String pkg) {
        return getPackageInfo(pkg) != null;
    }

    /**
     * True if any element is an installed package name, or the path of an APK file whose package
     * is installed.
     */
    public static boolean isInstalled(String[] names) {
        if (names == null) {
            return false;
        }
        // Each element is tried first as a package name and then as an APK path, and the first hit
        // returns true. For example, {"", "/sdcard/a.apk"} skips the empty entry and returns true
        // when a.apk's package is installed.
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (isInstalled(name)) {
                return true;
            }
            // getPackageArchiveInfo returns null for anything that is not a parsable APK, so a
            // plain package name that is not installed falls through to the next element.
            PackageInfo archive = pm().getPackageArchiveInfo(name, 0);
            if (archive != null && isInstalled(archive.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Installed, but disabled or without a launch intent.
     */
    public static boolean isForbidden(String pkg) {
        PackageInfo info = getPackageInfo(pkg);
        if (info == null) {
            // A package that is not installed counts as not forbidden, so this alone does not tell
            // whether it is present.
            return false;
        }
        // True when the app is disabled or has no launcher entry, for example a package with no
        // launcher activity.
        return (info.applicationInfo != null && !info.applicationInfo.enabled)
                || pm().getLaunchIntentForPackage(pkg) == null;
    }

    /**
     * Starts the package's launch activity; false if it has none.
     */
    public static boolean launch(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Intent intent = pm().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        // AppContext adds FLAG_ACTIVITY_NEW_TASK before starting the intent, because it starts it
        // from the application context.
        AppContext.startActivity(intent);
        return true;
    }

    /**
     * packageName + suffix when the host manifest declares the provider class, otherwise "".
     */
    public static String buildProviderName(String providerClass, String suffix) {
        String packageName = AppContext.getPackageName();
        try {
            // GET_PROVIDERS fills info.providers, which stays null when the manifest declares
            // none.
            PackageInfo info = pm().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    // Compared with the fully qualified class name from the manifest; for example,
                    // package a.b with suffix ".fp" gives "a.b.fp".
                    if (providerClass.equals(provider.name)) {
                        return packageName + suffix;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static String getVersionName(String pkg) {
        PackageInfo info = getPackageInfo(pkg);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(String pkg) {
        PackageInfo info = getPackageInfo(pkg);
        // -1 stands for a package that is not installed or an empty name.
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppName(String pkg) {
        PackageInfo info = getPackageInfo(pkg);
        ApplicationInfo app = info == null ? null : info.applicationInfo;
        if (app == null) {
            return "";
        }
        CharSequence label = pm().getApplicationLabel(app);
        return label == null ? "" : label.toString();
    }

    /**
     * JSON of c's package with the keys of the ad request.
     */
    public static String getAppInfo(Context c) {
        // The package name comes from c, but the versions and label are read through AppContext's
        // package manager.
        String pkg = c.getPackageName();
        JSONObject jo = new JSONObject();
        try {
            jo.put("apppkg", pkg);
            jo.put("appv", getVersionName(pkg));
            jo.put("appvint", getVersionCode(pkg));
            jo.put("appname", getAppName(pkg));
        } catch (JSONException ignored) {
        }
        return jo.toString();
    }
}
