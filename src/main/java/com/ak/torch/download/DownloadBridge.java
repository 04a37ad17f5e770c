package com.ak.torch.download;

import android.text.TextUtils;

import com.ak.base.log.Logger;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.download.extend.ApkCallBackProxy;
import com.ak.torch.download.extend.ApkDownloadManager;

public final class DownloadBridge {

    /**
     * Command entry point; args[0] selects the operation, and an empty or null argument list does
     * nothing. Always returns null.
     */
    public static Object dispatch(Object... args) {
        if (args != null && args.length > 0) {
            switch ((int) args[0]) {
                // Start takes the key from args[2], while pause and cancel take it from args[1];
                // callers must keep these positions.
                case 21: {
                    String key = (String) args[2];
                    Logger.debug("startDownload: key" + key);
                    AdInfo entry = AdRegistry.get(key);
                    // Acts only for a stored entry with action type 1 and a non-empty download
                    // URL; otherwise the command is silently ignored.
                    if (entry != null &&
                            entry.getAdInfo().getActionType() == 1 && !TextUtils.isEmpty(entry.getAdInfo().getAction().path)) {
                        ApkDownloadManager.getInstance().startDownload(key, entry.getAdInfo().getAction().path);
                    }
                }
                break;
                case 22: {
                    String key = (String) args[1];
                    Logger.debug("pauseDownload: key" + key);
                    AdInfo entry = AdRegistry.get(key);
                    if (entry != null &&
                            entry.getAdInfo().getActionType() == 1 && !TextUtils.isEmpty(entry.getAdInfo().getAction().path)) {
                        // Pause and cancel pass the whole entry because the manager looks the task
                        // up by the config tag, not by this key.
                        ApkDownloadManager.getInstance().pauseDownload(entry);
                    }
                }
                break;
                case 23: {
                    String key = (String) args[1];
                    Logger.debug("cancelDownload: key" + key);
                    AdInfo entry = AdRegistry.get(key);
                    if (entry != null &&
                            entry.getAdInfo().getActionType() == 1 && !TextUtils.isEmpty(entry.getAdInfo().getAction().path)) {
                        ApkDownloadManager.getInstance().cancelDownload(entry);
                    }
                }
                break;
                // Passing no second argument or null clears the callback, so later download events
                // are not forwarded.
                case 100:
                    if (args.length == 1 || args[1] == null) {
                        setApkListener(null);
                    } else {
                        setApkListener((BridgeObject) args[1]);
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Wraps the bridge object in a fresh proxy on each call, replacing any earlier one.
     */
    private static void setApkListener(BridgeObject object) {
        Logger.debug("setAPKListener");
        if (object != null) {
            ApkDownloadManager.getInstance().setCallBackProxy(new ApkCallBackProxy(object));
        } else {
            ApkDownloadManager.getInstance().setCallBackProxy(null);
        }

    }
}
