package com.ak.torch.game.engine.ware.loader;

import com.ak.base.log.Logger;
import com.ak.download.DownloadCallback;
import com.ak.io.FileOps;

import java.io.File;

/**
 * Checks the downloaded video before it is published as the loader's ready resource.
 */
final class RwdVideoDownloadCallback implements DownloadCallback {
    private RwdVideoDownloadTask task;

    RwdVideoDownloadCallback(RwdVideoDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onDownloadSuccess(String msg, File file) {
        if (file != null && file.exists()) {
            // On a matching MD5, the path is stored, the resource is set, the loader is marked
            // ready and success is reported (delivered later on the main thread).
            if (FileOps.verifyMd5(file, task.adData.getJson(true).optString("video_md5"))) {
                task.adData.setVideo(file.getAbsolutePath());
                task.loader.resource = task.adData;
                task.loader.markReady();
                task.loader.callback.onLoadSuccess();
                Logger.log("激励视频广告预加载成功:" + file.getAbsolutePath());
            } else {
                // A file that fails the check is deleted so that the cache-hit path cannot reuse
                // it.
                task.loader.callback.onLoadFailed(30030003, "激励视频MD5校验未通过");
                FileOps.delete(file);
            }
        } else {
            task.loader.callback.onLoadFailed(30030001, "广告缓存文件为空");
        }
    }

    @Override
    public final void onDownloadFailed(String msg, String error) {
        // The download back end's error text is passed on, but the error code is always 30030001.
        task.loader.callback.onLoadFailed(30030001, error);
    }
}
