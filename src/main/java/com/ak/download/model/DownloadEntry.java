/*
 * Mutable record of one APK download, shared between threads. status and the two byte counters are
 * volatile, so progress written by one thread is seen by readers such as PackageStatus.
 */
package com.ak.download.model;

/**
 * One APK download task. status: 1 downloading, 2 paused, 3 completed, 4 failed, 5 canceled.
 * The tag is the APK's MD5, so getMd5() returns it.
 */
public final class DownloadEntry {
    /**
     * -1 is the starting value before any id is set.
     */
    public int id = -1;
    public String url;
    public String key;
    /**
     * Ends with '/'.
     */
    public String dir;
    public String fileName;
    public String pkgName;
    public String title;
    public String channel;
    public String tag;
    public String iconUrl;
    public volatile int status;
    public volatile long currentBytes;
    public volatile long totalBytes;

    public int getId() {
        return id;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public String getMd5() {
        return tag;
    }
}
