/*
 * Merges installed-app state and the download task's status into one int code. Installation is
 * checked first, so an installed package reports 6 even while a task for its tag still exists.
 */
package com.ak.download;

import android.text.TextUtils;

import com.ak.app.AppInfo;
import com.ak.download.model.DownloadEntry;

/**
 * State of an app ad's package: 6 installed, otherwise the download status of the task with the
 * tag (1 downloading, 2 paused, 3 completed, 4 failed, 5 canceled), or 0 when there is no task.
 */
public final class PackageStatus {

    private PackageStatus() {
    }

    public static int check(String tag, String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && AppInfo.isInstalled(pkgName)) {
            return 6;
        }
        DownloadEntry entry = DownloadService.getInstance().findByTag(tag);
        return entry == null ? 0 : entry.getStatus();
    }
}
