/*
 * Draws and redraws a single system notification per download id as a download moves through its
 * states: started, progress, paused, finished, failed and the install reminder. Each public call
 * rebuilds the whole notification through show and posts it under the same id, so it replaces what
 * was there. The only state kept between calls is the last percentage per id, which resume
 * redraws. The action attached to each state decides what broadcast a tap sends.
 */
package com.ak.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ak.common.AppContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows one notification per download id. Tapping it broadcasts a DownloadActions action to this
 * app's own package, with the extras "notificationId" and "name".
 */
public final class DownloadProgressTracker {

    /**
     * On Android 8.0+ every notification is posted to this channel, which is created with low
     * importance, so updates make no sound.
     */
    private static final String CHANNEL_ID = "torch_download";

    /**
     * Last shown progress per download id.
     */
    private final Map<Integer, Integer> progresses = new ConcurrentHashMap<>();

    public void start(int id, String title) {
        // Starts with an indeterminate bar because no percentage is known yet; a tap on the
        // running notification asks for a pause.
        show(id, title, "正在下载", 0, true, false, android.R.drawable.stat_sys_download, DownloadActions.ACTION_PAUSE);
    }

    public void updateProgress(int id, int progress, String title) {
        // Stored so that resume can redraw the last value. The map is concurrent, so downloads
        // reporting from different threads can update it.
        progresses.put(id, progress);
        show(id, title, progress + "%", progress, false, false, android.R.drawable.stat_sys_download,
                DownloadActions.ACTION_PAUSE);
    }

    public void resume(int id, String title) {
        Integer progress = progresses.get(id);
        // An id that never reported progress, or was removed, resumes showing 0%.
        int value = progress == null ? 0 : progress;
        show(id, title, value + "%", value, false, false, android.R.drawable.stat_sys_download,
                DownloadActions.ACTION_PAUSE);
    }

    public void pause(int id, String title) {
        // A progress of -1 drops the bar because show builds a fresh notification. The stored
        // percentage is kept for a later resume.
        show(id, title, "已暂停，点击继续", -1, false, false, android.R.drawable.stat_sys_download_done,
                DownloadActions.ACTION_RESUME);
    }

    public void finish(int id, String title) {
        // Only finish and showInstall auto-cancel, so a tap dismisses them. The stored progress
        // stays until remove.
        show(id, title, "下载完成，点击安装", -1, false, true, android.R.drawable.stat_sys_download_done,
                DownloadActions.ACTION_SUCCESS);
    }

    public void fail(int id, String title) {
        show(id, title, "下载失败，点击重试", -1, false, false, android.R.drawable.stat_sys_download_done,
                DownloadActions.ACTION_RESTART);
    }

    /**
     * The not-installed reminder; text is shown as given.
     */
    public void showInstall(int id, String text) {
        // text becomes the title and no content text is set. Passing a download's id replaces that
        // download's notification.
        show(id, text, null, -1, false, true, android.R.drawable.stat_sys_download_done, DownloadActions.ACTION_FINISH);
    }

    public void remove(int id) {
        // Clearing the stored value means a later resume for this id starts again at 0%.
        progresses.remove(id);
        manager().cancel(id);
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * progress -1 shows no bar.
     */
    private static void show(int id, String title, String text, int progress, boolean indeterminate,
                             boolean autoCancel, int icon, String action) {
        Context ctx = AppContext.getContext();
        NotificationManager manager = manager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on first use; Android 8.0+ does not show notifications posted to a channel
            // that does not exist.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用下载",
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        // The explicit package keeps the broadcast inside this app. Receivers use notificationId
        // and name to find the download.
        Intent intent = new Intent(action).setPackage(ctx.getPackageName()).putExtra("notificationId", id)
                .putExtra("name", title);
        // The request code is the download id, so downloads never share a PendingIntent. Each
        // state has its own action, so a tap always sends the current one, and FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOnlyAlertOnce stops the frequent progress updates from alerting again.
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setOnlyAlertOnce(true);
        if (text != null) {
            builder.setContentText(text);
        }
        // For example, updateProgress(5, 42, t) draws 42 out of 100, while pause passes -1 and
        // draws no bar.
        if (progress >= 0) {
            builder.setProgress(100, progress, indeterminate);
        }
        manager.notify(id, builder.build());
    }
}
