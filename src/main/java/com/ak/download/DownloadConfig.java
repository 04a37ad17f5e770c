/*
 * Static settings that DownloadService reads; both are plain fields with no synchronization.
 */
package com.ak.download;

/**
 * Settings of the APK task engine (DownloadService).
 */
public final class DownloadConfig {

    /**
     * Number of parallel transfers; read when the transfer pool is first created.
     */
    public static int taskLimit = 3;

    /**
     * Channel of the SDK's APK downloads; DownloadService delivers events per channel.
     */
    public static String channel = "torch_apk";

    private DownloadConfig() {
    }
}
