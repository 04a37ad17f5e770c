package com.ak.torch.download.extend;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ak.app.AppLauncher;
import com.ak.base.AppEnv;
import com.ak.downloader.DownloadConfig;
import com.ak.downloader.DownloadEvent;
import com.ak.downloader.DownloadStatus;
import com.ak.downloader.Downloader;
import com.ak.downloader.data.DownloadInfo;
import com.ak.event.core.Event;
import com.ak.event.core.EventListener;
import com.ak.event.core.EventSource;
import com.ak.event.system.SystemEventSource;
import com.ak.net.NetworkUtils;
import com.ak.notification.NotificationActions;
import com.ak.torch.base.model.AppEntry;
import com.ak.torch.base.model.EntryConfig;
import com.ak.torch.base.storage.StoragePaths;
import com.ak.torch.core.entry.EntryStore;
import com.ak.torch.core.record.DownloadRecord;
import com.ak.torch.core.record.DownloadRecordStore;
import com.ak.torch.core.report.AggregateReporter;
import com.ak.torch.core.report.ErrorReporter;
import com.ak.torch.core.task.config.TaskConfig;
import com.ak.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Process-wide singleton that starts, pauses and cancels APK downloads, verifies finished files by
 * MD5 and fans events out to the notification listener and the callback listener.
 */
public class ApkDownloadManager implements EventListener {

    /**
     * taskInfos is keyed by download id, appEntries by download tag.
     */
    private ConcurrentHashMap taskInfos;
    private ConcurrentHashMap appEntries;
    private ArrayList listeners;
    /**
     * One hour in milliseconds, used to scale the notification_time setting.
     */
    private static long hourMills = 60l * 60 * 1000;

    final KeySetMap downloadingKeys;
    final Map failedKeys;
    final KeySetMap installingKeys;
    private final DownloadNotificationListener notifier;
    private final ApkCallBackListener dispatcher;

    private static volatile ApkDownloadManager instance;

    /**
     * Double-checked locking; it relies on instance being volatile.
     */
    public static ApkDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager();
                }
            }
        }
        return instance;
    }

    private ApkDownloadManager() {
        taskInfos = new ConcurrentHashMap();
        appEntries = new ConcurrentHashMap();
        listeners = new ArrayList();

        downloadingKeys = new KeySetMap();
        failedKeys = new ConcurrentHashMap();
        installingKeys = new KeySetMap();
        notifier = new DownloadNotificationListener(this);
        dispatcher = new ApkCallBackListener(new CallBackDispatcher(this));

        // Listener order decides delivery order: the notifier runs before the callback dispatcher.
        listeners.add(notifier);
        listeners.add(dispatcher);
        SystemEventSource.getInstance().register(this);

        // Caps concurrent downloads at 5; set before registering with the Downloader.
        DownloadConfig.taskLimit = 5;
        Downloader.getInstance().register(this, DownloadConfig.channel);
    }


    public final void setCallBackProxy(ApkCallBackProxy proxy) {
        dispatcher.setCallBackProxy(proxy);
    }

    @Override
    public final boolean isSticky() {
        return false;
    }

    @Override
    public final void onEvent(EventSource source, Event event) {
        // System events carry an Intent; Downloader events carry a DownloadEvent. Events from any
        // other source are ignored.
        if (!(source instanceof SystemEventSource)) {
            if (source instanceof Downloader) {
                DownloadEvent taskInfo = (DownloadEvent) event.data;
                // Caches the latest info for every download event, even if no entry is known for
                // its tag.
                taskInfos.put(taskInfo.info.getId(), taskInfo.info);
                DownloadInfo dbInfo = taskInfo.info;
                switch (taskInfo.status) {
                    // Status 6 is only passed on after the file matches its MD5.
                    case 6: {
                        if (dbInfo != null) {
                            File file = new File(dbInfo.getDirectory() + dbInfo.getFileName());
                            AppEntry appEntry = (AppEntry) appEntries.get(dbInfo.getTag());
                            if (Md5Utils.verify(file, dbInfo.getMd5())) {
                                if (appEntry != null) {
                                    notifyListeners(taskInfo, appEntry);
                                }
                            } else {
                                // On a mismatch, only the dispatcher hears status 6 before the
                                // file is deleted; every listener then receives the same event
                                // rewritten as status 7 with error 13060012.
                                if (appEntry != null) {
                                    dispatcher.onTaskUpdate(taskInfo, appEntry);
                                }
                                file.delete();
                                taskInfo.status = 7;
                                taskInfo.errorCode = 13060012;
                                taskInfo.errorMessage = dbInfo.getLabel() + "__MD5校验失败";
                                event.data = taskInfo;
                                // 校验失败后按失败状态重新分发给所有监听者
                                appEntry = (AppEntry) appEntries.get(dbInfo.getTag());
                                if (appEntry != null) {
                                    notifyListeners(taskInfo, appEntry);
                                }
                            }
                        }
                    }
                    break;
                    default: {
                        if (dbInfo != null) {
                            AppEntry appEntry = (AppEntry) appEntries.get(dbInfo.getTag());
                            if (appEntry != null) {
                                notifyListeners(taskInfo, appEntry);
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            // Every action compare calls getAction() on the Intent, so an Intent without an action
            // would throw here.
            Intent i = (Intent) event.data;
            if (i.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String pkg = i.getData().getSchemeSpecificPart();
                for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
                    if (listener != null) {
                        listener.onPackageAdded(pkg, taskInfos);
                    }
                }
            } else if (i.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo network = AppEnv.getConnectivityManager().getActiveNetworkInfo();
                // Only an available Wi-Fi or mobile network is reported; other types and
                // disconnects send nothing.
                if (network != null && network.isAvailable()) {
                    if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                        notifyNetworkChanged(true);
                    } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                        notifyNetworkChanged(false);
                    }
                }
            } else if (i.getAction().equals(NotificationActions.ACTION_CLICK)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(NotificationActions.ACTION_CANCEL)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(NotificationActions.ACTION_RESUME)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(NotificationActions.ACTION_PAUSE)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(NotificationActions.ACTION_INSTALL)) {
                handleAppEvent(i);
            }
        }
    }

    /**
     * eventBus 中的下载任务事件，分发给所有监听者
     */
    private void notifyListeners(DownloadEvent taskInfo, AppEntry appEntry) {
        for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
            if (listener != null) {
                listener.onTaskUpdate(taskInfo, appEntry);
            }
        }
    }

    private void handleAppEvent(Intent intent) {
        // Acts only on intents aimed at this app's own package.
        if (AppEnv.getPackageName().equals(intent.getPackage())) {
            // The notification id is used as the download id; a missing extra gives 0.
            int notifyId = intent.getIntExtra("notificationId", 0);
            String name = "";
            if (intent.hasExtra("name")) {
                name = intent.getStringExtra("name");
            }
            // Falls back to the Downloader and then to EntryStore, caching each hit so later
            // clicks skip the lookups.
            DownloadInfo info = (DownloadInfo) taskInfos.get(notifyId);
            if (info == null) {
                info = Downloader.getInstance().findById(notifyId);
                if (info != null) {
                    taskInfos.put(notifyId, info);
                }
            }
            if (info != null) {
                String tag = info.getTag();
                AppEntry appEntry = (AppEntry) appEntries.get(tag);
                if (appEntry == null) {
                    appEntry = EntryStore.get(tag);
                    if (appEntry != null) {
                        appEntries.put(tag, appEntry);
                    }
                }
                if (appEntry != null) {
                    String action = intent.getAction();
                    for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
                        if (listener != null) {
                            listener.onNotificationUpdate(action, notifyId, name, info, appEntry);
                        }
                    }
                }
            }
        }
    }


    private void notifyNetworkChanged(boolean isWifi) {
        for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
            if (listener != null) {
                listener.onNetworkChanged(isWifi, taskInfos);
            }
        }
    }

    /**
     * Does nothing if no download exists for the entry's config tag.
     */
    public final synchronized void pauseDownload(AppEntry appEntry) {
        DownloadInfo info = Downloader.getInstance().findByTag(appEntry.getConfig().getTag());
        if (info != null) {
            Downloader.getInstance().pause(info);
        }
    }

    public final synchronized void cancelDownload(AppEntry appEntry) {
        DownloadInfo info = Downloader.getInstance().findByTag(appEntry.getConfig().getTag());
        if (info != null) {
            Downloader.getInstance().cancel(info);
        }
    }

    /**
     * 按当前下载状态开始下载、安装已下载的文件或打开已安装的应用
     */
    public final synchronized void startDownload(String tag, String url) {
        // Reads the entry and its tag from the store; the tag argument is kept separately as the
        // key added to the key maps.
        final AppEntry appEntry = EntryStore.get(tag);
        if (appEntry != null) {
            final EntryConfig config = appEntry.getConfig();
            // An empty url falls back to the configured download URL.
            String downloadUrl = TextUtils.isEmpty(url) ? config.getAppInfo().downloadUrl : url;
            String pkg = config.getAppInfo().packageName;
            String appName = config.getAppInfo().appName;
            String iconUrl = config.getAppInfo().iconUrl;
            String spareTag = config.getTag();

            // Status 0, 2, 4 and 5 start a new download; 1 means already downloading and only
            // records the key; 3 installs a verified file; 6 opens the installed app; any other
            // status does nothing.
            switch (DownloadStatus.of(spareTag, pkg)) {
                case 0:
                case 2:
                case 4:
                case 5: {
                    launchDownload(appEntry, downloadUrl, pkg, appName, iconUrl);
                    installingKeys.add(spareTag, tag);
                    return;
                }
                case 1: {
                    AppEnv.showToast("正在下载" + (TextUtils.isEmpty(appName) ? "" : (":" + appName)));
                    downloadingKeys.add(spareTag, tag);
                    installingKeys.add(spareTag, tag);
                    return;
                }
                case 3: {
                    DownloadInfo info = Downloader.getInstance().findByTag(spareTag);
                    if (info != null) {
                        File file = new File(info.getDirectory() + info.getFileName());
                        if (Md5Utils.verify(file, info.getMd5())) {
                            boolean installed = dispatcher.installApk(appEntry, info, file);
                            if (installed) {
                                return;
                            }
                            // A failed install breaks out of the switch, so a fresh download
                            // starts at the bottom.
                            break;

                        } else {
                            // A file that fails its MD5 is reported as error 13060012 and
                            // downloaded again.
                            new ErrorReporter(13060012, "MD5校验失败").setConfigId(config.getId()).
                                    setTrackingId(appEntry.getTracking().getTrackingId()).send();
                            launchDownload(appEntry, downloadUrl, pkg, appName, iconUrl);
                        }
                    }
                }
                // Status 3 with no DownloadInfo found just returns.
                return;
                case 6: {
                    DownloadInfo info = Downloader.getInstance().findByTag(spareTag);
                    // Tries the package recorded for the download first, then the configured one;
                    // either success marks the entry launched and sends report 65.
                    if (info != null && AppLauncher.launch(info.getPackageName())) {
                        appEntry.getConfig().markLaunched();
                        new AggregateReporter(appEntry, 65, 0).send();
                        return;
                    }

                    if (AppLauncher.launch(pkg)) {
                        appEntry.getConfig().markLaunched();
                        new AggregateReporter(appEntry, 65, 0).send();
                        return;
                    }

                    // If the launch is blocked, the user is told and no download starts; any other
                    // failed launch downloads again.
                    if ((info != null && AppLauncher.isLaunchBlocked(info.getPackageName())) || AppLauncher.isLaunchBlocked(pkg)) {
                        AppEnv.showToast("应用已被禁止启动");
                        return;
                    }
                }
                break;
                default:
                    return;
            }
            launchDownload(appEntry, downloadUrl, pkg, appName, iconUrl);
        }
    }


    private void launchDownload(AppEntry appEntry, String downloadUrl,
                                String pkg, String appName,
                                String iconUrl) {
        // Report 41 is sent and the state is reset even when there is no network; only the task
        // submission needs a connection.
        if (appEntry != null) {
            AggregateReporter reporter = new AggregateReporter(appEntry, 41, 0);
            reporter.send();
            appEntry.getConfig().setState(0);
            if (NetworkUtils.isConnected()) {
                AppEnv.showToast("应用开始下载");
                String clickUrl = appEntry.getConfig().getClickUrl(downloadUrl);
                submitDownloadTask(appEntry, clickUrl, pkg, appName, appEntry.getConfig().getTag(), iconUrl);
            } else {
                AppEnv.showToast("网络未链接");
            }
        }
    }


    private synchronized void submitDownloadTask(final AppEntry appEntry,
                                                 String clickUrl, String pkg, String appName,
                                                 String spareTag, String iconUrl) {
        // An empty click URL is reported as error 13060008 and no task is added.
        if (TextUtils.isEmpty(clickUrl)) {
            new ErrorReporter(13060008, "download url empty").setTrackingId(appEntry.getTracking().getTrackingId()).setConfigId(appEntry.getConfig().getId()).send();
        } else {
            DownloadInfo info = Downloader.getInstance().addTask(clickUrl, appEntry.getConfig().getKey(),
                    StoragePaths.getDownloadDir(), "", pkg, appName, DownloadConfig.channel, spareTag, iconUrl);
            // Registering the entry under its tag lets later Downloader events find it.
            appEntries.put(info.getTag(), appEntry);
            downloadingKeys.add(appEntry.getConfig().getTag(), appEntry.getConfig().getKey());
            // An id of -1 gets no notification.
            if (info.getId() != -1) {
                notifier.createDownloadNotification(info.getId(), info.getAppName());
            }
        }
    }

    /**
     * For saved records older than notification_time hours (default 6), shows an install prompt
     * when the downloaded file still exists and passes its MD5. Only those records are removed;
     * the rest stay for a later pass. Any exception is swallowed.
     */
    public final void restoreNotifications() {
        try {
            HashSet completedKeys = new HashSet();
            Map orphanRecords = DownloadRecordStore.getAll();
            DownloadInfo info;
            for (JSONObject object : (Collection<JSONObject>) orphanRecords.values()) {
                DownloadRecord record = DownloadRecord.fromJson(object);
                new StringBuilder("time:").append(TaskConfig.getInt("notification_time", 6));

                // With the default of 6, records more than 6 * 3,600,000 = 21,600,000 ms old
                // qualify.
                if (System.currentTimeMillis() - record.time > TaskConfig.getInt("notification_time", 6) * hourMills) {
                    info = Downloader.getInstance().findByTag(record.tag);
                    if (info != null) {
                        File file = new File(info.getDirectory() + info.getFileName());
                        if (file.exists() && Md5Utils.verify(file, info.getMd5())) {
                            taskInfos.put(info.getId(), info);
                            AppEntry appEntry = EntryStore.get(record.entryKey);
                            dispatcher.onDownloadRestored(record.id, appEntry);
                            String notificationContent = (TextUtils.isEmpty(info.getAppName()) ? "应用" : info.getAppName()) + "未安装，已下载完成，点击安装";
                            notifier.showNotification(record.notificationId, notificationContent);
                            completedKeys.add(record.id);
                        }
                    }
                }
            }
            DownloadRecordStore.remove(completedKeys);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public final KeySetMap getDownloadingKeys() {
        return downloadingKeys;
    }

    public final Map getFailedMap() {
        return failedKeys;
    }
}
