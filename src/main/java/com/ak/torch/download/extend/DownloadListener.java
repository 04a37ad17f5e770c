package com.ak.torch.download.extend;

import com.ak.download.DownloadEvent;
import com.ak.download.model.DownloadEntry;
import com.ak.torch.base.config.AdInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives download, notification, package and network events from ApkDownloadManager. The task
 * maps passed in are the manager's live maps, not copies.
 */
public interface DownloadListener {

    /**
     * 下载任务状态变化
     */
    void onTaskUpdate(DownloadEvent taskInfo, AdInfo appEntry);

    /**
     * 通知栏状态变化
     */
    void onNotificationUpdate(String action, int notificationId, String name, DownloadEntry info, AdInfo appEntry);

    /**
     * 应用安装
     */
    void onPackageAdded(String packageName, ConcurrentHashMap taskInfos);


    /**
     * 网络状态变化
     */
    void onNetworkChanged(boolean isWifi, ConcurrentHashMap taskInfos);
}
