/*
 * Runs file downloads at once or defers them, depending on the network type. Deferred requests are
 * kept in a file-backed key-value store named wifidown in the shared directory. addTask either
 * hands a request straight to FileDownloader or serialises it to JSON, stores it as a key and
 * saves the store. A WaitingDownloadTask drains that store. One is submitted when the singleton is
 * built and another on each connectivity-change broadcast the manager receives as a registered
 * system event listener. addTask and scheduleWaitingTask both synchronize on the instance.
 */
package com.ak.torch.core.loader.offline;

import android.net.ConnectivityManager;

import com.ak.download.DownloadCallback;
import com.ak.download.FileDownloader;
import com.ak.event.system.SystemEventSource;
import com.ak.event.core.Event;
import com.ak.event.core.EventSource;
import com.ak.event.core.EventListener;
import com.ak.io.FileKeyValueStore;
import com.ak.device.NetworkInfo;
import com.ak.task.TaskManager;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.base.json.JsonUtils;
import com.ak.base.log.Logger;

import org.json.JSONObject;

public class DownloadManager implements EventListener {
    private static volatile DownloadManager instance;
    /**
     * Package-visible so WaitingDownloadTask can read and clear it. Each pending request's JSON is
     * the key, with an empty value, so identical requests collapse into one entry.
     */
    FileKeyValueStore pendingStore = new FileKeyValueStore(
            DirUtils.getSharedDir(), "wifidown");

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        // Registering before the first drain means connectivity changes arriving after
        // construction trigger further drains.
        SystemEventSource.getInstance().register(this);
        scheduleWaitingTask();
    }

    public final synchronized void addTask(DownloadRequest request, DownloadCallback callback) {
        // network type 1 downloads at once; otherwise the request waits for Wi-Fi
        if (NetworkInfo.getNetworkType() == 1) {
            FileDownloader.getInstance().download(request.url, request.fileDir, request.fileName,
                    request.key, callback);
            Logger.debug("addTask download now");
        } else {
            JSONObject json = new JSONObject();
            JsonUtils.putSafely(json, "url", request.url);
            JsonUtils.putSafely(json, "key", request.key);
            JsonUtils.putSafely(json, "fileDir", request.fileDir);
            JsonUtils.putSafely(json, "fileName", request.fileName);
            // save() follows every put, so the store is written once per queued request.
            this.pendingStore.put(json.toString(), "");
            this.pendingStore.save();
            Logger.debug("addTask waiting for wifi");
        }
    }

    private synchronized void scheduleWaitingTask() {
        WaitingDownloadTask waitingDownloadTask = new WaitingDownloadTask(this,
                "waitingDown");
        TaskManager.getInstance().submit(waitingDownloadTask);
    }

    @Override
    public final boolean isSticky() {
        return false;
    }

    @Override
    public final void onEvent(EventSource source,
                              Event event) {
        // The event data is taken to be an Intent. Only the connectivity-change action schedules
        // another drain of the waiting queue.
        if (((android.content.Intent) event.data).getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            scheduleWaitingTask();
        }
    }
}
