package com.ak.torch.download.extend;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ak.app.AppInfo;
import com.ak.common.AppContext;
import com.ak.download.DownloadConfig;
import com.ak.download.DownloadEvent;
import com.ak.download.PackageStatus;
import com.ak.download.DownloadService;
import com.ak.download.model.DownloadEntry;
import com.ak.event.core.Event;
import com.ak.event.core.EventListener;
import com.ak.event.core.EventSource;
import com.ak.event.system.SystemEventSource;
import com.ak.notification.DownloadActions;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.torch.core.uninstall.UninstallStore;
import com.ak.torch.core.report.TaskEventReporter;
import com.ak.torch.core.report.ErrorReporter;
import com.ak.torch.core.task.cloud.CloudSwitchCache;
import com.ak.io.FileOps;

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
    private final DownloadStatusHandler notifier;
    private final DownloadEventHandler dispatcher;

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
        notifier = new DownloadStatusHandler(this);
        dispatcher = new DownloadEventHandler(new CallBackDispatcher(this));

        // Listener order decides delivery order: the notifier runs before the callback dispatcher.
        listeners.add(notifier);
        listeners.add(dispatcher);
        SystemEventSource.getInstance().register(this);

        // Caps concurrent downloads at 5; set before registering with the DownloadService.
        DownloadConfig.taskLimit = 5;
        DownloadService.getInstance().register(this, DownloadConfig.channel);
    }


    public final void setCallBackProxy(ApkCallBackProxy proxy) {
        dispatcher.setCallBack(proxy);
    }

    @Override
    public final boolean isSticky() {
        return false;
    }

    @Override
    public final void onEvent(EventSource source, Event event) {
        // System events carry an Intent; DownloadService events carry a DownloadEvent. Events from any
        // other source are ignored.
        if (!(source instanceof SystemEventSource)) {
            if (source instanceof DownloadService) {
                DownloadEvent taskInfo = (DownloadEvent) event.data;
                // Caches the latest info for every download event, even if no entry is known for
                // its tag.
                taskInfos.put(taskInfo.entry.getId(), taskInfo.entry);
                DownloadEntry dbInfo = taskInfo.entry;
                switch (taskInfo.type) {
                    // Status 6 is only passed on after the file matches its MD5.
                    case 6: {
                        if (dbInfo != null) {
                            File file = new File(dbInfo.getDir() + dbInfo.getFileName());
                            AdInfo appEntry = (AdInfo) appEntries.get(dbInfo.getTag());
                            if (FileOps.verifyMd5(file, dbInfo.getMd5())) {
                                if (appEntry != null) {
                                    notifyListeners(taskInfo, appEntry);
                                }
                            } else {
                                // On a mismatch the file is deleted and every listener receives
                                // the event rewritten as status 7 with error 13060012.
                                file.delete();
                                taskInfo.type = 7;
                                taskInfo.errorCode = 13060012;
                                taskInfo.errorMsg = dbInfo.getTitle() + "__MD5校验失败";
                                event.data = taskInfo;
                                // 校验失败后按失败状态重新分发给所有监听者
                                appEntry = (AdInfo) appEntries.get(dbInfo.getTag());
                                if (appEntry != null) {
                                    notifyListeners(taskInfo, appEntry);
                                }
                            }
                        }
                    }
                    break;
                    default: {
                        if (dbInfo != null) {
                            AdInfo appEntry = (AdInfo) appEntries.get(dbInfo.getTag());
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
                NetworkInfo network = AppContext.getConnectivityManager().getActiveNetworkInfo();
                // Only an available Wi-Fi or mobile network is reported; other types and
                // disconnects send nothing.
                if (network != null && network.isAvailable()) {
                    if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                        notifyNetworkChanged(true);
                    } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                        notifyNetworkChanged(false);
                    }
                }
            } else if (i.getAction().equals(DownloadActions.ACTION_SUCCESS)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(DownloadActions.ACTION_RESTART)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(DownloadActions.ACTION_RESUME)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(DownloadActions.ACTION_PAUSE)) {
                handleAppEvent(i);
            } else if (i.getAction().equals(DownloadActions.ACTION_FINISH)) {
                handleAppEvent(i);
            }
        }
    }

    /**
     * eventBus 中的下载任务事件，分发给所有监听者
     */
    private void notifyListeners(DownloadEvent taskInfo, AdInfo appEntry) {
        for (DownloadListener listener : (ArrayList<DownloadListener>) listeners) {
            if (listener != null) {
                listener.onTaskUpdate(taskInfo, appEntry);
            }
        }
    }

    private void handleAppEvent(Intent intent) {
        // Acts only on intents aimed at this app's own package.
        if (AppContext.getPackageName().equals(intent.getPackage())) {
            // The notification id is used as the download id; a missing extra gives 0.
            int notifyId = intent.getIntExtra("notificationId", 0);
            String name = "";
            if (intent.hasExtra("name")) {
                name = intent.getStringExtra("name");
            }
            // Falls back to the DownloadService and then to AdRegistry, caching each hit so later
            // clicks skip the lookups.
            DownloadEntry info = (DownloadEntry) taskInfos.get(notifyId);
            if (info == null) {
                info = DownloadService.getInstance().findById(notifyId);
                if (info != null) {
                    taskInfos.put(notifyId, info);
                }
            }
            if (info != null) {
                String tag = info.getTag();
                AdInfo appEntry = (AdInfo) appEntries.get(tag);
                if (appEntry == null) {
                    appEntry = AdRegistry.get(tag);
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
    public final synchronized void pauseDownload(AdInfo appEntry) {
        DownloadEntry info = DownloadService.getInstance().findByTag(appEntry.getAdInfo().getAction().appMd5);
        if (info != null) {
            DownloadService.getInstance().pauseDownload(info);
        }
    }

    public final synchronized void cancelDownload(AdInfo appEntry) {
        DownloadEntry info = DownloadService.getInstance().findByTag(appEntry.getAdInfo().getAction().appMd5);
        if (info != null) {
            DownloadService.getInstance().cancel(info);
        }
    }

    /**
     * 按当前下载状态开始下载、安装已下载的文件或打开已安装的应用
     */
    public final synchronized void startDownload(String key, String url) {
        // Reads the entry and its tag from the store; the key itself is what the key maps
        // record.
        final AdInfo appEntry = AdRegistry.get(key);
        if (appEntry != null) {
            final AdDetail config = appEntry.getAdInfo();
            // An empty url falls back to the configured download URL.
            String downloadUrl = TextUtils.isEmpty(url) ? config.getAction().path : url;
            String pkg = config.getAction().appPkg;
            String appName = config.getAction().appName;
            String iconUrl = config.getJsonData(true).optString("logo");
            String spareTag = config.getAction().appMd5;

            // Status 0, 2, 4 and 5 start a new download; 1 means already downloading and only
            // records the key; 3 installs a verified file; 6 opens the installed app; any other
            // status does nothing.
            switch (PackageStatus.check(spareTag, pkg)) {
                case 0:
                case 2:
                case 4:
                case 5: {
                    launchDownload(appEntry, downloadUrl, pkg, appName, iconUrl);
                    installingKeys.add(spareTag, key);
                    return;
                }
                case 1: {
                    AppContext.showToast("正在下载" + (TextUtils.isEmpty(appName) ? "" : (":" + appName)));
                    downloadingKeys.add(spareTag, key);
                    installingKeys.add(spareTag, key);
                    return;
                }
                case 3: {
                    DownloadEntry info = DownloadService.getInstance().findByTag(spareTag);
                    if (info != null) {
                        File file = new File(info.getDir() + info.getFileName());
                        if (FileOps.verifyMd5(file, info.getMd5())) {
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
                            new ErrorReporter(13060012, "MD5校验失败").setAdId(config.getAdId()).
                                    setAdSpaceId(appEntry.getTorchInfo().getAdSpaceId()).send();
                            launchDownload(appEntry, downloadUrl, pkg, appName, iconUrl);
                        }
                    }
                }
                // Status 3 with no DownloadEntry found just returns.
                return;
                case 6: {
                    DownloadEntry info = DownloadService.getInstance().findByTag(spareTag);
                    // Tries the package recorded for the download first, then the configured one;
                    // either success marks the entry launched and sends report 65.
                    if (info != null && AppInfo.launch(info.getPkgName())) {
                        appEntry.getAdInfo().reportActiveOther();
                        new TaskEventReporter(appEntry, 65, 0).report();
                        return;
                    }

                    if (AppInfo.launch(pkg)) {
                        appEntry.getAdInfo().reportActiveOther();
                        new TaskEventReporter(appEntry, 65, 0).report();
                        return;
                    }

                    // If the launch is blocked, the user is told and no download starts; any other
                    // failed launch downloads again.
                    if ((info != null && AppInfo.isForbidden(info.getPkgName())) || AppInfo.isForbidden(pkg)) {
                        AppContext.showToast("应用已被禁止启动");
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


    private void launchDownload(AdInfo appEntry, String downloadUrl,
                                String pkg, String appName,
                                String iconUrl) {
        // Report 41 and its tracking are sent even when there is no network; only the task
        // submission needs a connection.
        if (appEntry != null) {
            TaskEventReporter reporter = new TaskEventReporter(appEntry, 41, 0);
            reporter.report();
            appEntry.getAdInfo().reportDownloadButton(0);
            if (com.ak.device.NetworkInfo.isConnected()) {
                AppContext.showToast("应用开始下载");
                String clickUrl = appEntry.getAdInfo().buildTrackingUrl(downloadUrl);
                submitDownloadTask(appEntry, clickUrl, pkg, appName, appEntry.getAdInfo().getAction().appMd5, iconUrl);
            } else {
                AppContext.showToast("网络未链接");
            }
        }
    }


    private synchronized void submitDownloadTask(final AdInfo appEntry,
                                                 String clickUrl, String pkg, String appName,
                                                 String spareTag, String iconUrl) {
        // An empty click URL is reported as error 13060008 and no task is added.
        if (TextUtils.isEmpty(clickUrl)) {
            new ErrorReporter(13060008, "download url empty").setAdSpaceId(appEntry.getTorchInfo().getAdSpaceId()).setAdId(appEntry.getAdInfo().getAdId()).send();
        } else {
            DownloadEntry info = DownloadService.getInstance().addTask(clickUrl, appEntry.getAdInfo().getKey(),
                    DirUtils.getApkDir(), "", pkg, appName, DownloadConfig.channel, spareTag, iconUrl);
            // Registering the entry under its tag lets later DownloadService events find it.
            appEntries.put(info.getTag(), appEntry);
            downloadingKeys.add(appEntry.getAdInfo().getAction().appMd5, appEntry.getAdInfo().getKey());
            // An id of -1 gets no notification.
            if (info.getId() != -1) {
                notifier.createDownloadNotification(info.getId(), info.getTitle());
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
            Map orphanRecords = UninstallStore.getAll();
            DownloadEntry info;
            for (JSONObject object : (Collection<JSONObject>) orphanRecords.values()) {
                UninstallRecord record = UninstallRecord.fromJson(object);

                // With the default of 6, records more than 6 * 3,600,000 = 21,600,000 ms old
                // qualify.
                if (System.currentTimeMillis() - record.time > CloudSwitchCache.getSwitchValue("notification_time", 6) * hourMills) {
                    info = DownloadService.getInstance().findByTag(record.tag);
                    if (info != null) {
                        File file = new File(info.getDir() + info.getFileName());
                        if (file.exists() && FileOps.verifyMd5(file, info.getMd5())) {
                            taskInfos.put(info.getId(), info);
                            AdInfo appEntry = AdRegistry.get(record.entryKey);
                            dispatcher.enqueueInstall(record.id, appEntry);
                            String notificationContent = (TextUtils.isEmpty(info.getTitle()) ? "应用" : info.getTitle()) + "未安装，已下载完成，点击安装";
                            notifier.showNotification(record.notificationId, notificationContent);
                            completedKeys.add(record.id);
                        }
                    }
                }
            }
            UninstallStore.remove(completedKeys);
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

    /**
     * Forgets every waiting key; running downloads go on.
     */
    public final void reset() {
        downloadingKeys.clear();
        failedKeys.clear();
        installingKeys.clear();
    }

    /**
     * Saves a download status (1..5) reported by the host for the task with this tag, so later
     * status checks read it. An unknown tag is ignored.
     */
    public final void updateState(String taskKey, String newStateDesc) {
        DownloadEntry info = DownloadService.getInstance().findByTag(taskKey);
        if (info != null) {
            DownloadService.getInstance().updateStatus(info, Integer.parseInt(newStateDesc));
        }
    }
}
