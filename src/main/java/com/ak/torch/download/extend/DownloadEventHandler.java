/*
 * Handles download, notification and package-install events for ad-driven APK downloads. It
 * reports lifecycle events for each ad and forwards status to the dispatcher's callback. When a
 * finished download passes its MD5 check, installApk records the package in installQueue. It then
 * either marks the package in pendingInstalls, when AppInfo.isInstalled reports true, or launches
 * the system installer. When onPackageAdded later sees a queued package, it reports the install
 * and clears the uninstall record; it reports activation only if the package is not pending. Both
 * maps are keyed by package name, hold AdInfo, and are written through synchronized methods.
 */
package com.ak.torch.download.extend;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.download.DownloadEvent;
import com.ak.download.model.DownloadEntry;
import com.ak.io.FileOps;
import com.ak.notification.DownloadActions;
import com.ak.app.AppInfo;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.core.report.ErrorReporter;
import com.ak.torch.core.report.TaskEventReporter;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.torch.core.uninstall.UninstallStore;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @描述: 安装、下载更新事件处理
 */
public final class DownloadEventHandler implements DownloadListener {

    /**
     * 下载实例控制器
     */
    private final CallBackDispatcher downloadController;

    /**
     * 等待安装的应用
     */
    private ConcurrentHashMap pendingInstalls = new ConcurrentHashMap();

    /**
     * 需要安装的安装队列
     */
    private ConcurrentHashMap installQueue = new ConcurrentHashMap();

    /**
     * Constructor
     *
     * @param downloadController CallBackDispatcher
     */
    public DownloadEventHandler(CallBackDispatcher downloadController) {
        this.downloadController = downloadController;
    }

    @Override
    public final void onNetworkChanged(boolean isWifi, ConcurrentHashMap runningTasks) {
    }

    @Override
    public final void onPackageAdded(String pkgName, ConcurrentHashMap runningTasks) {
        // Only packages queued by installApk or enqueueInstall are matched here, and nothing in
        // this class removes them from installQueue afterwards.
        AdInfo adInfo = (AdInfo) installQueue.get(pkgName);
        if (adInfo != null) {
            adInfo.getAdInfo().reportInstalled();
            new TaskEventReporter(adInfo, 51, 0).report();
            UninstallStore.removeRecord(pkgName);
            // Activation is reported only when installApk did not take the already-installed
            // branch for this package and AppInfo confirms the package is now present.
            if (!pendingInstalls.containsKey(pkgName) && AppInfo.isInstalled(pkgName)) {
                adInfo.getAdInfo().reportActivated();
                new TaskEventReporter(adInfo, 61, 0).report();
            }

            // Controller callbacks fire only when a callback is set and the ad's action type is 1
            // (app download); the same gate guards every controller call in this class.
            if (isInstallable(adInfo)) {
                downloadController.onInstallCompleted(adInfo.getAdInfo().getAction().appMd5, pkgName);
            }
        }
    }

    @Override
    public final void onNotificationUpdate(String action, int downloadId, String title, DownloadEntry entry, AdInfo adInfo) {
        // ACTION_SUCCESS and ACTION_FINISH both verify and install. The path joins getDir and
        // getFileName with no separator, so the directory must already end with one.
        if (DownloadActions.ACTION_SUCCESS.equals(action)) {
            if (entry != null) {
                File apk = new File(entry.getDir() + entry.getFileName());
                // On an MD5 mismatch only a log line is written; no event is reported and the file
                // is left in place.
                if (FileOps.verifyMd5(apk, entry.getMd5())) {
                    installApk(adInfo, entry, apk);
                } else {
                    Logger.log("MD5校验失败，不安装");
                }
            }
        } else if (DownloadActions.ACTION_FINISH.equals(action)) {
            if (entry != null) {
                // On FINISH the uninstall record for the package is dropped before the install
                // attempt, whatever the MD5 result.
                UninstallStore.removeRecord(entry.getPkgName());

                File apk = new File(entry.getDir() + entry.getFileName());
                if (FileOps.verifyMd5(apk, entry.getMd5())) {
                    installApk(adInfo, entry, apk);
                } else {
                    Logger.log("MD5校验失败，不安装");
                }
            }
        }
    }

    /**
     * Returns true when the app is treated as installed or the installer activity was started.
     * Returns false when adInfo or entry is null, the file is missing, or, from API 24, the
     * provider authority is empty. apk must be non-null.
     */
    public final boolean installApk(AdInfo adInfo, DownloadEntry entry, File apk) {
        boolean installed = false;
        if (adInfo == null || entry == null || !apk.exists()) {
            return installed;
        }

        // Queued before the installed check so onPackageAdded can match the package either
        // way.
        enqueueInstall(entry.getPkgName(), adInfo);

        // If this check passes, no installer is launched; the entry goes to pendingInstalls so
        // that onPackageAdded skips the activation report.
        if (AppInfo.isInstalled(new String[]{adInfo.getAdInfo().getKey(), apk.getAbsolutePath()})) {
            addPendingInstall(entry.getPkgName(), adInfo);
            installed = true;
        } else {
            String authority = SdkConfig.providerAuthority;

            if (apk.exists()) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(apk);
                } else {
                    // Returning here still leaves the package in installQueue, because
                    // enqueueInstall has already run.
                    if (TextUtils.isEmpty(authority)) {
                        Logger.log("未正确配置TorchProvider");
                        return installed;
                    }

                    uri = Uri.parse("content://" + authority + apk.getAbsolutePath());
                }

                Logger.log("Start installing .apk,uri: " + uri);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("application/vnd.android.package-archive");
                intent.setData(uri);
                // setType and setData each clear the other field on an Intent, so only this call
                // leaves both the URI and the MIME type set.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Lets the installer read the content URI, which it could not open otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                AppContext.startActivity(intent);
                installed = true;
            }
        }
        return installed;
    }

    @Override
    public final void onTaskUpdate(DownloadEvent evt, AdInfo adInfo) {
        // adInfo must be non-null, because it is dereferenced here before any case runs, including
        // the cases that check it again.
        AdDetail adDetail = adInfo.getAdInfo();
        // Event types with no case here, such as 0 and 1, are ignored.
        switch (evt.type) {
            case 2:
                // Download begin is reported with event code 42, and completion in case 6 with
                // code 43.
                adDetail.reportDownloadBegin(0);
                new TaskEventReporter(adInfo, 42, 0).report();

                if (isInstallable(adInfo)) {
                    downloadController.onDownloadStart(adDetail.getAction().appMd5);
                }
                break;

            case 3:
                if (isInstallable(adInfo)) {
                    downloadController.onDownloadPaused(adDetail.getAction().appMd5);
                }
                break;

            case 4:
                if (isInstallable(adInfo)) {
                    downloadController.onDownloadContinued(adDetail.getAction().appMd5);
                }
                break;

            case 5:
                if (isInstallable(adInfo)) {
                    downloadController.onDownloadProgress(adDetail.getAction().appMd5, evt.progress);
                }
                break;

            case 6:
                // The done report is sent before the MD5 check, so a corrupt file still counts as
                // downloaded but gets no controller callback, uninstall record or install.
                DownloadEntry entry = evt.entry;
                if (entry != null && adInfo != null) {
                    adDetail.reportDownloadDone(0);
                    new TaskEventReporter(adInfo, 43, 0).report();

                    File apk = new File(entry.getDir() + entry.getFileName());
                    if (FileOps.verifyMd5(apk, entry.getMd5())) {
                        if (isInstallable(adInfo)) {
                            downloadController.onDownloadCompleted(adDetail.getAction().appMd5);
                        }
                        // The record stores package, ad key, tag, task id and the current time. It
                        // is written before installApk, and onPackageAdded removes it once the
                        // package appears.
                        UninstallStore.putRecord(new UninstallRecord(entry.getPkgName(), adDetail.getKey(), entry.getTag(), entry.getId(), System
                                .currentTimeMillis()));
                        installApk(adInfo, entry, apk);
                    }
                }
                break;

            case 7:
                if (adInfo != null) {
                    new ErrorReporter(evt.errorCode, evt.errorMsg).setAdSpaceId(evt.adSpaceId).setAdSpaceId(adInfo.getTorchInfo().getAdSpaceId())
                            .setAdId(adDetail.getAdId()).send();
                    if (isInstallable(adInfo)) {
                        downloadController.onDownloadFailed(adDetail.getAction().appMd5);
                    }
                }
                break;

            case 8:
                if (isInstallable(adInfo)) {
                    downloadController.onDownloadCanceled(adDetail.getAction().appMd5);
                }
                break;
        }
    }

    /**
     * An empty package name falls back to the ad action's appPkg, so onPackageAdded must receive
     * that name for the entry to match.
     */
    private synchronized void addPendingInstall(String pkgName, AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(pkgName)) {
            pendingInstalls.put(pkgName, adInfo);
        } else {
            pendingInstalls.put(adInfo.getAdInfo().getAction().appPkg, adInfo);
        }
    }


    /**
     * A null or empty pkgName is never used as a key. The method reports error 13000001, then keys
     * by the action's appPkg. If that is also empty, nothing is queued and the later install goes
     * unreported.
     */
    public final synchronized void enqueueInstall(String pkgName, AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(pkgName)) {
            installQueue.put(pkgName, adInfo);
        } else {
            new ErrorReporter(13000001, "can not be added to install queue: " + pkgName).setAdSpaceId(adInfo.getTorchInfo()
                    .getAdSpaceId()).setAdId(adInfo.getAdInfo().getAdId()).send();

            if (!TextUtils.isEmpty(adInfo.getAdInfo().getAction().appPkg)) {
                installQueue.put(adInfo.getAdInfo().getAction().appPkg, adInfo);
            }
        }
    }

    /**
     * Until a callback is set here, isInstallable returns false and no controller method is
     * called.
     */
    public final void setCallBack(ApkCallBackProxy proxy) {
        downloadController.setCallBack(proxy);
    }

    private boolean isInstallable(AdInfo adInfo) {
        return adInfo != null && downloadController.getCallBack() != null && adInfo.getAdInfo().getActionType() == 1;
    }
}
