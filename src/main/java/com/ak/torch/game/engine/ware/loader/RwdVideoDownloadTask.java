/*
 * Runnable with priority 99 that gets a rewarded ad's video into the dated cache folder and passes
 * the result to RwdVideoDownloadCallback. An empty video URL fails at once with 30030002.
 * Otherwise the file is named by the MD5 of its URL, so a file already in the folder is reused. If
 * none exists, FileDownloader or the offline DownloadManager fetches it, chosen by the constructor
 * flag.
 */
package com.ak.torch.game.engine.ware.loader;

import android.text.TextUtils;

import com.ak.common.hash.FileHashUtil;
import com.ak.download.DownloadCallback;
import com.ak.download.FileDownloader;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.core.loader.offline.DownloadRequest;
import com.ak.threadpool.kernel.PriorityRunnable;

import java.io.File;

final class RwdVideoDownloadTask extends PriorityRunnable {
    final AdResponse adData;
    final RwdAdPreLoader loader;
    private boolean useDownloader;

    RwdVideoDownloadTask(RwdAdPreLoader loader, String taskName, AdResponse adData, boolean useDownloader) {
        super(taskName, 99);
        this.loader = loader;
        this.adData = adData;
        this.useDownloader = useDownloader;
    }

    @Override
    public final void run() {
        String url = adData.getJson(true).optString("video");

        if (TextUtils.isEmpty(url)) {
            loader.callback.onLoadFailed(30030002, "激励视频JSON格式非法");
        } else {
            // The same URL always gives the same name, so a second preload of one video on the
            // same day finds the first one's file.
            String fileName = FileHashUtil.md5(url);

            AdCachePathProvider cache = loader.cache;
            DownloadCallback callback = new RwdVideoDownloadCallback(this);

            File file = new File(cache.getCachePath() + fileName);

            // A cached file skips the download, but it still goes through the MD5 check in
            // onDownloadSuccess.
            if (file.exists()) {
                callback.onDownloadSuccess("", file);
            } else {
                if (useDownloader) {
                    FileDownloader.getInstance().download(url, cache.getCachePath(), fileName, "", callback);
                } else {
                    com.ak.torch.core.loader.offline.DownloadManager.getInstance().addTask(new DownloadRequest(url, cache.getCachePath(), fileName,
                            ""), callback);
                }
            }
        }
    }
}
