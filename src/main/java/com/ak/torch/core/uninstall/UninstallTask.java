package com.ak.torch.core.uninstall;

import com.ak.task.ScheduledTask;
import com.ak.task.TaskManager;
import com.ak.torch.download.extend.ApkDownloadManager;

/**
 * Hourly: downloaded APKs that stay uninstalled get an install reminder.
 */
public final class UninstallTask extends ScheduledTask {

    private static final long INTERVAL = 60L * 60 * 1000;

    private UninstallTask() {
        super("uninstall_check", INTERVAL);
        setPeriod(INTERVAL);
    }

    /**
     * Also creates ApkDownloadManager, so package-added events are heard from SDK start on.
     */
    public static void start() {
        ApkDownloadManager.getInstance();
        TaskManager.getInstance().submit(new UninstallTask());
    }

    @Override
    protected final void execute() {
        ApkDownloadManager.getInstance().restoreNotifications();
    }
}
