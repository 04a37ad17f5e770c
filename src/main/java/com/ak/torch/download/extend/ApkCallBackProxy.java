package com.ak.torch.download.extend;

import com.ak.common.AppContext;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

import java.util.Set;

/**
 * Forwards download events to a bridge object; every method posts a task through AppContext.post
 * instead of invoking directly, so the caller's thread never runs the bridge call.
 */
public class ApkCallBackProxy extends BridgeObjectProxy {

    public ApkCallBackProxy(BridgeObject object) {
        super(object);
    }

    public void onApkDownloadStart(Set keys) {
        AppContext.post(new ApkDownloadStartTask(this,keys));
    }

    public void onApkDownloadProgress(Set keys, final int progress) {
        AppContext.post(new ApkDownloadProgressTask(this,keys,progress));
    }

    public void onApkDownloadCompleted(Set keys) {
        AppContext.post(new ApkDownloadCompletedTask(this,keys));
    }

    public void onApkDownloadFailed(Set keys) {
        AppContext.post(new ApkDownloadFailedTask(this,keys));
    }

    public void onApkDownloadCanceled(Set keys) {
        AppContext.post(new ApkDownloadCanceledTask(this,keys));
    }

    public void onApkDownloadPaused(Set keys) {
        AppContext.post(new ApkDownloadPausedTask(this,keys));
    }

    public void onApkDownloadContinued(Set keys) {
        AppContext.post(new ApkDownloadContinuedTask(this,keys));
    }

    /**
     * Only install completion carries a package name besides the key set.
     */
    public void onApkInstallCompleted(Set keys, String packageName) {
        AppContext.post(new ApkInstallCompletedTask(this,keys,packageName));
    }
}
