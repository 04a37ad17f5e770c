/*
 * A plain mutable message that DownloadService posts for each task change. progress is filled in
 * by the service at posting time, and the error fields are set only for type 7.
 */
package com.ak.download;

import com.ak.download.model.DownloadEntry;

/**
 * One change of a download task. type: 0 added, 2 started, 3 paused, 4 resumed, 5 progress,
 * 6 completed, 7 failed, 8 canceled. entry is the live task object.
 */
public final class DownloadEvent {
    public int type;
    public DownloadEntry entry;
    /**
     * 0-100
     */
    public int progress;
    public int errorCode;
    public String errorMsg;
    public String adSpaceId;

    public DownloadEvent(int type, DownloadEntry entry) {
        this.type = type;
        this.entry = entry;
    }
}
