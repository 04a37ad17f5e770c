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

    public void onApkDownloadStart(Set tags) {
        AppContext.post(new ApkDownloadStartTask(this,tags));
    }

    public void onApkDownloadProgress(Set tags, final int step) {
        AppContext.post(new ApkDownloadProgressTask(this,tags,step));
    }

    public void onApkDownloadCompleted(Set tags) {
        AppContext.post(new ApkDownloadCompletedTask(this,tags));
    }

    public void onApkDownloadFailed(Set tags) {
        AppContext.post(new ApkDownloadFailedTask(this,tags));
    }

    public void onApkDownloadCanceled(Set tags) {
        AppContext.post(new ApkDownloadCanceledTask(this,tags));
    }

    public void onApkDownloadPaused(Set tags) {
        AppContext.post(new ApkDownloadPausedTask(this,tags));
    }

    public void onApkDownloadContinued(Set tags) {
        AppContext.post(new ApkDownloadContinuedTask(this,tags));
    }

    /**
     * Only install completion carries a package name besides the key set.
     */
    public void onApkInstallCompleted(Set tags, String packageName) {
        AppContext.post(new ApkInstallCompletedTask(this,tags,packageName));
    }
}
