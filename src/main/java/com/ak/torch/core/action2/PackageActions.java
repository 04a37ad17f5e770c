/*
 * Static helpers that turn an ad action into a system-level step. They hand a download to
 * ApkDownloadManager, open a path with ACTION_VIEW, or start a deep link after checking that
 * something can handle it. Only openDeepLink reports whether anything was started.
 */
package com.ak.torch.core.action2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.base.log.Logger;
import com.ak.common.AppContext;
import com.ak.torch.download.extend.ApkDownloadManager;

import org.json.JSONObject;

/**
 * Opens an ad's target outside the SDK's own pages: the APK download, a deep link, or any URI.
 */
public class PackageActions {

    /**
     * Downloads (or installs, or opens) the app of the ad with this key from data's "path"; an
     * empty path falls back to the ad's own download URL.
     */
    public static void openPathWithPkg(String key, JSONObject data) {
        // optString never returns null, so a missing path reaches startDownload as empty text.
        ApkDownloadManager.getInstance().startDownload(key, data.optString("path"));
    }

    /**
     * Hands the action's "path" to the system with ACTION_VIEW; an empty path does nothing.
     */
    public static void openPathInBackground(JSONObject extJson) {
        String path = extJson.optString("path");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            AppContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
        } catch (ActivityNotFoundException e) {
            Logger.warn("no activity for " + path);
        }
    }

    /**
     * Opens the deep link, or else target when it is a URI (contains ':'), if an activity
     * resolves it. Returns false when nothing was started.
     */
    public static boolean openDeepLink(String key, String target, String deepLink) {
        String uri = null;
        if (!TextUtils.isEmpty(deepLink)) {
            uri = deepLink;
        } else if (target != null && target.contains(":")) {
            uri = target;
        }
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity returns null when no installed activity handles the intent, so the
        // caller can fall back instead of catching ActivityNotFoundException.
        if (AppContext.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        AppContext.startActivity(intent);
        return true;
    }
}
