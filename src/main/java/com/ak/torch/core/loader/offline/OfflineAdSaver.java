/*
 * Persists one ad for offline use. The ad file goes under the loader's cache directory and the
 * creative assets go into the shared ad resource directory. Everything happens in the constructor:
 * compute and check the paths, empty the date folder once per batch, then either write the JSON at
 * once or first start the asset downloads. Images go straight to FileDownloader, while the video
 * goes through DownloadManager, so its fetch can be deferred by the network-type check in addTask.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import com.ak.download.FileDownloader;
import com.ak.io.FileOps;
import com.ak.device.NetworkInfo;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.DirUtils;
import com.ak.base.log.Logger;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Saves one offline ad: clears its date folder if it is the batch's first ad of that date, queues
 * its creative downloads, then writes the ad JSON as "<id><suffix>.d" under that folder.
 */
final class OfflineAdSaver {
    private AdInfo adItem;
    private String resDir;
    private String filePath;
    private File targetFile;

    public OfflineAdSaver(OfflineAdLoader loader, AdInfo adEntity) {
        this.adItem = adEntity;
        resDir = DirUtils.getAdResDir();
        File dateDir = new File(loader.cacheDir + adEntity.getAdInfo()
                .getValidDate());
        // The file name is the ad info key immediately followed by the ad id and .d. For example,
        // key k1 and id 42 give k142.d inside the date folder.
        this.filePath = loader.cacheDir
                + adEntity.getAdInfo().getValidDate()
                + "/"
                + adEntity.getAdInfo().getKey()
                + adEntity.getAdInfo().getAdId() + ".d";
        this.targetFile = new File(this.filePath);
        // Both paths must resolve strictly inside cacheDir. A date or key whose segments lead
        // outside it makes the constructor return before anything is deleted, downloaded or
        // written.
        if (!isWithin(loader.cacheDir, dateDir)
                || !isWithin(loader.cacheDir, this.targetFile)) {
            Logger.debug("offline ad path outside cache dir");
            return;
        }
        // The whole folder for this date is removed before the batch's first ad of that date is
        // written, so the folder holds the ads of the latest batch.
        if (loader.clearedDates.add(adEntity.getAdInfo().getValidDate()) && dateDir.exists()) {
            FileOps.delete(dateDir);
        }
        // The scheduler is looked up by the torch space id, while the cache path uses the loader's
        // slot key.
        OfflineScheduler scheduler = OfflineSchedulerRegistry.getInstance()
                .getScheduler(adEntity.getTorchInfo().getTorchSpaceId());
        // When the network type is not 1 and the scheduler exists with offline disabled, the JSON
        // is written without fetching any asset. A missing scheduler does not take this shortcut.
        if (NetworkInfo.getNetworkType() != 1
                && (scheduler != null && !scheduler.offlineEnabled)) {
            save();
            return;
        }
        if (this.adItem.getAdInfo().getValidDate().length() == 0) {
            Logger.debug("adinfo为空");
            return;
        }
        JSONObject creative = this.adItem.getAdInfo().getJsonData(true);
        String contentimg = creative.optString("contentimg", "");
        if (!TextUtils.isEmpty(contentimg)) {
            FileDownloader.getInstance().download(contentimg, resDir,
                    "", "", null);
        }
        String video = creative.optString("video", "");
        if (!TextUtils.isEmpty(video)) {
            // The video is fetched now on network type 1. Otherwise it is queued until a
            // WaitingDownloadTask drains the store.
            DownloadManager.getInstance().addTask(new DownloadRequest(video,
                    resDir, "", ""), null);
        }
        String logo = creative.optString("logo", "");
        if (!TextUtils.isEmpty(logo)) {
            FileDownloader.getInstance().download(logo, resDir, "",
                    "", null);
        }
        String linkedimg = creative.optString("linkedimg", "");
        if (!TextUtils.isEmpty(linkedimg)) {
            FileDownloader.getInstance().download(linkedimg, resDir,
                    "", "", null);
        }
        // Downloads are only started, not awaited, before the JSON is written.
        save();
    }

    /**
     * With base /c/ol, the path /c/ol/day/x.d passes. /c/ol itself fails because nothing follows
     * the separator. /c/olx/y fails because the prefix includes the trailing separator. A
     * canonicalisation error also returns false.
     */
    private static boolean isWithin(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix) && path.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Write errors are logged and swallowed, so the constructor's caller sees no failure.
     */
    private void save() {
        try {
            FileOps.writeString(targetFile, adItem.getJson().toString());
            Logger.debug("offline ad save over. ");
        } catch (IOException ioe) {
            Logger.error(ioe);
        }
    }
}
