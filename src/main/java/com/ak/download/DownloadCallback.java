package com.ak.download;

import java.io.File;

/**
 * Result of one FileDownloader download; called on the downloader's worker thread.
 */
public interface DownloadCallback {

    /**
     * The file is complete at its final path; url is the requested URL.
     */
    void onDownloadSuccess(String url, File file);

    /**
     * The server did not answer 200, or an I/O error happened; error is its text.
     */
    void onDownloadFailed(String url, String error);
}
