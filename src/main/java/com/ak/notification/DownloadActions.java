/*
 * Fixed broadcast action strings shared by the notification builder and the receivers that handle
 * taps.
 */
package com.ak.notification;

/**
 * Broadcast actions sent when a download notification is tapped.
 */
public final class DownloadActions {
    /**
     * Download finished: install.
     */
    public static final String ACTION_SUCCESS = "com.ak.torch.download.SUCCESS";
    /**
     * Not-installed reminder: install.
     */
    public static final String ACTION_FINISH = "com.ak.torch.download.FINISH";
    /**
     * Download failed: retry.
     */
    public static final String ACTION_RESTART = "com.ak.torch.download.RESTART";
    /**
     * The paused notification sends RESUME, and the running or started notification sends PAUSE;
     * both carry the same extras as the other actions.
     */
    public static final String ACTION_RESUME = "com.ak.torch.download.RESUME";
    public static final String ACTION_PAUSE = "com.ak.torch.download.PAUSE";

    private DownloadActions() {
    }
}
