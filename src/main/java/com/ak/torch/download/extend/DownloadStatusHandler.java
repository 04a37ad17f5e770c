/*
 * Keeps download notifications and pause state in step with task, notification and network events.
 * progressTracker shows a notification per task id. pausedTasks maps a task id to true for an
 * explicit pause and false for a resume or a network pause. networkPausedTasks marks ids that a
 * switch to mobile data paused, so the following type-3 event stores false for them and a return
 * to Wi-Fi resumes them. Restarting a failed task first re-registers its dependency keys with
 * taskManager, then resumes it through the DownloadService singleton.
 */
package com.ak.torch.download.extend;

import com.ak.common.AppContext;
import com.ak.download.DownloadService;
import com.ak.download.model.DownloadEntry;
import com.ak.download.DownloadEvent;
import com.ak.notification.DownloadActions;
import com.ak.notification.DownloadProgressTracker;
import com.ak.torch.base.config.AdInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @描述: 下载状态监听处理
 */
public final class DownloadStatusHandler implements DownloadListener {

    /**
     * 进度处理对象
     */
    private DownloadProgressTracker progressTracker = new DownloadProgressTracker();

    /**
     * 暂停任务
     */
    private ConcurrentHashMap pausedTasks = new ConcurrentHashMap();

    /**
     * 网络变化暂停的任务
     */
    private Set networkPausedTasks = ConcurrentHashMap.newKeySet();

    /**
     * 任务管理
     */
    private final ApkDownloadManager taskManager;

    public DownloadStatusHandler(ApkDownloadManager taskManager) {
        this.taskManager = taskManager;
    }

    /**
     * On Wi-Fi, tasks with status 2 resume unless the user paused them; on a mobile network, tasks
     * with status 1 pause. One toast is shown only if at least one task changed.
     */
    @Override
    public final void onNetworkChanged(boolean isWifi, ConcurrentHashMap runningTasks) {
        if (isWifi) {
            boolean changed = false;
            for (Object entry : runningTasks.values()) {
                DownloadEntry downloadEntry = (DownloadEntry) entry;
                // pausedTasks holds true for user or event pauses keyed by task id, so a network
                // return does not undo them; resumes and network pauses store false.
                if (downloadEntry.getStatus() == 2 && !Boolean.TRUE.equals(pausedTasks.get(downloadEntry.getId()))) {
                    DownloadService.getInstance().resumeDownload(downloadEntry);
                    progressTracker.resume(downloadEntry.getId(), downloadEntry.getTitle());
                    changed = true;
                }
            }

            if (changed) {
                AppContext.showToast("网络环境变化，应用下载继续");
            }
        } else {
            boolean changed = false;
            for (Object entry : runningTasks.values()) {
                DownloadEntry downloadEntry = (DownloadEntry) entry;

                if (downloadEntry.getStatus() == 1) {
                    // The id is marked before pauseDownload, so the resulting type-3 event finds
                    // it in networkPausedTasks and stores false rather than true.
                    networkPausedTasks.add(downloadEntry.getId());
                    DownloadService.getInstance().pauseDownload(downloadEntry);
                    progressTracker.pause(downloadEntry.getId(), downloadEntry.getTitle());
                    changed = true;
                }
            }

            if (changed) {
                AppContext.showToast("网络环境变化，应用下载暂停");
            }
        }
    }

    @Override
    public final void onPackageAdded(String pkgName, ConcurrentHashMap runningTasks) {
        // pkgName must be non-null. Only the first task with status 3 for that package is cleared,
        // and its notification and pause flag are dropped.
        for (Object o : runningTasks.values()) {
            DownloadEntry entry = (DownloadEntry) o;
            if (entry != null && entry.getStatus() == 3 && pkgName.equals(entry.getPkgName())) {
                progressTracker.remove(entry.getId());
                pausedTasks.remove(entry.getId());
                break;
            }
        }
    }

    @Override
    public final void onNotificationUpdate(String action, int downloadId, String title, DownloadEntry entry, AdInfo adInfo) {
        if (DownloadActions.ACTION_RESTART.equals(action)) {
            progressTracker.remove(downloadId);
            if (entry != null) {
                AppContext.showToast("下载继续");
                String downloadKey = entry.getTag();
                // If the tag is no longer downloading, each key in its failed set is added back
                // under the tag. getFailedMap must hold a set for that tag, or the loop fails on
                // null.
                if (!taskManager.getDownloadingKeys().containsKey(downloadKey)) {
                    Set dependency = (Set) taskManager.getFailedMap().get(downloadKey);
                    for (Object aDependency : dependency) {
                        String downloadKeyItem = (String) aDependency;
                        taskManager.getDownloadingKeys().add(downloadKey, downloadKeyItem);
                    }
                }
                DownloadService.getInstance().resumeDownload(entry);
                // The flag is removed after resuming so that neither value blocks or forces a
                // later Wi-Fi resume.
                pausedTasks.remove(downloadId);
            }
        } else if (DownloadActions.ACTION_SUCCESS.equals(action)) {
            progressTracker.remove(downloadId);
            pausedTasks.remove(downloadId);
        } else if (DownloadActions.ACTION_RESUME.equals(action)) {
            progressTracker.resume(downloadId, title);
            pausedTasks.remove(downloadId);
            AppContext.showToast("下载继续");
            DownloadService.getInstance().resumeDownload(entry);
        } else if (DownloadActions.ACTION_PAUSE.equals(action)) {
            progressTracker.pause(downloadId, title);
            AppContext.showToast("下载暂停");
            DownloadService.getInstance().pauseDownload(entry);
            // Storing true keeps this task paused when the network returns to Wi-Fi.
            pausedTasks.put(downloadId, true);
        } else if (DownloadActions.ACTION_FINISH.equals(action)) {
            progressTracker.remove(downloadId);
            pausedTasks.remove(downloadId);
        }
    }

    @Override
    public final void onTaskUpdate(DownloadEvent evt, AdInfo adInfo) {
        switch (evt.type) {
            case 0:
                // evt.entry must be non-null for every handled type. Types 1, 2 and any others
                // fall through with no effect.
                progressTracker.start(evt.entry.getId(), evt.entry.getTitle());
                break;

            case 3:
                progressTracker.pause(evt.entry.getId(), evt.entry.getTitle());
                // A network pause of task 7 makes remove return true, so false is stored and Wi-Fi
                // resumes it. A user pause makes remove return false, so true is stored and the
                // task stays paused.
                pausedTasks.put(evt.entry.getId(), !networkPausedTasks.remove(evt.entry.getId()));
                break;

            case 6:
                progressTracker.finish(evt.entry.getId(), evt.entry.getTitle());
                break;

            case 7:
                progressTracker.fail(evt.entry.getId(), evt.entry.getTitle());
                break;

            case 4:
                resumeTask(evt.entry.getId(), evt.entry.getTitle());
                break;

            case 5:
                progressTracker.updateProgress(evt.entry.getId(), evt.progress, evt.entry.getTitle());
                break;

            case 8:
                progressTracker.remove(evt.entry.getId());
                pausedTasks.remove(evt.entry.getId());
                break;
        }
    }

    public final void reportError(int taskId, String title) {
        // The current notification for the id is cleared before the failure state is shown.
        progressTracker.remove(taskId);
        progressTracker.fail(taskId, title);
    }

    public final void resumeTask(int taskId, String title) {
        progressTracker.resume(taskId, title);
        // false is stored rather than removing the key, so the task counts as not user-paused and
        // a return to Wi-Fi may resume it.
        pausedTasks.put(taskId, false);
    }

    public final void createDownloadNotification(int id, String title) {
        progressTracker.start(id, title);
    }

    /**
     * The not-installed reminder; tapping it installs.
     */
    public final void showNotification(int id, String content) {
        progressTracker.showInstall(id, content);
    }
}
