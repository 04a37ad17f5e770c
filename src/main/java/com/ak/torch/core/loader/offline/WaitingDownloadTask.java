/*
 * Drains DownloadManager's deferred download queue when the network type is 1, and otherwise
 * leaves it untouched for a later run. The store's keys are taken as an iterator before the store
 * is cleared. Each key is then parsed back into a DownloadRequest and started with no callback.
 */
package com.ak.torch.core.loader.offline;

import com.ak.download.FileDownloader;
import com.ak.device.NetworkInfo;
import com.ak.task.ScheduledTask;
import com.ak.torch.base.util.DirUtils;
import com.ak.base.log.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class WaitingDownloadTask extends ScheduledTask {
    private DownloadManager owner;

    WaitingDownloadTask(DownloadManager manager, String taskKey) {
        super(taskKey, 1000L);
        this.owner = manager;
    }

    @Override
    protected final void execute() {
        if (NetworkInfo.getNetworkType() == 1) {
            Iterator waitingKeys = this.owner.pendingStore.getAll().keys();
            this.owner.pendingStore.clear();
            Logger.debug("startWaitingList..");
            while (waitingKeys.hasNext()) {
                try {
                    DownloadRequest request = new DownloadRequest(new JSONObject(
                            (String) waitingKeys.next()));
                    FileDownloader.getInstance().download(request.url, request.fileDir,
                            request.fileName, request.key, null);
                } catch (JSONException jsonException) {
                }
            }
        }
    }

    @Override
    protected final String getKeyPrefix() {
        return DirUtils.getSingleDir();
    }
}
