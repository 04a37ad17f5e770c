package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Turns per-tag download events into callbacks carrying every key waiting on that tag, and keeps
 * the manager's key maps in step. With no callback set, events are dropped and the maps are left
 * untouched.
 */
final class CallBackDispatcher {

    private ApkDownloadManager manager;
    private ApkCallBackProxy callBack;

    CallBackDispatcher(ApkDownloadManager manager) {
        this.manager = manager;
    }

    public final void setCallBack(ApkCallBackProxy callBack) {
        this.callBack = callBack;
    }

    public final ApkCallBackProxy getCallBack() {
        return callBack;
    }

    public final void onDownloadStart(String tag) {
        if (callBack != null) {
            // The set may be null if no key was recorded for this tag.
            Set s = manager.downloadingKeys.get(tag);
            callBack.onApkDownloadStart(s);
        }
    }

    public final void onDownloadProgress(String tag, int progress) {
        if (callBack != null) {
            Set s = manager.downloadingKeys.get(tag);
            callBack.onApkDownloadProgress(s, progress);
        }
    }

    public final void onDownloadCompleted(String tag) {
        if (callBack != null) {
            // The set is read before removal, so the callback still gets the keys.
            Set s = manager.downloadingKeys.get(tag);
            manager.downloadingKeys.remove(tag);
            callBack.onApkDownloadCompleted(s);
        }
    }


    public final void onDownloadFailed(String tag) {
        if (callBack != null) {
            Set s = manager.downloadingKeys.get(tag);
            manager.downloadingKeys.remove(tag);

            // A failure also drops pending install keys and keeps the set in failedKeys, so the
            // failed keys remain queryable.
            manager.installingKeys.remove(tag);
            manager.failedKeys.put(tag, s);
            callBack.onApkDownloadFailed(s);
        }
    }

    public final void onDownloadCanceled(String tag) {
        if (callBack != null) {
            Set s = manager.downloadingKeys.get(tag);
            manager.downloadingKeys.remove(tag);
            // Cancel clears both maps but, unlike failure, records nothing in failedKeys.
            manager.installingKeys.remove(tag);
            callBack.onApkDownloadCanceled(s);
        }
    }

    public final void onDownloadPaused(String tag) {
        if (callBack != null) {
            Set s = manager.downloadingKeys.get(tag);
            callBack.onApkDownloadPaused(s);
        }
    }

    public final void onDownloadContinued(String tag) {
        if (callBack != null) {
            Set s = manager.downloadingKeys.get(tag);
            callBack.onApkDownloadContinued(s);
        }
    }

    public final void onInstallCompleted(String tag, String pkgName) {
        if (callBack != null) {
            // Install completion reads installingKeys, not downloadingKeys, because the download
            // entry was already removed on completion.
            Set s = manager.installingKeys.get(tag);
            manager.installingKeys.remove(tag);
            callBack.onApkInstallCompleted(s, pkgName);
        }
    }
}
