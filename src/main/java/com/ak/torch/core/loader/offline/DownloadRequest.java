/*
 * Plain holder for one download's URL, key, target directory and file name. It is built either
 * from values or from the JSON form that DownloadManager stores for deferred requests.
 */
package com.ak.torch.core.loader.offline;

import org.json.JSONObject;

public final class DownloadRequest {
    public String url;
    public String key;
    public String fileDir;
    public String fileName;

    public DownloadRequest(String url, String fileDir, String fileName, String key) {
        this.url = url;
        this.key = key;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    /**
     * optString yields an empty string for any missing field, so a partial JSON entry still builds
     * a request.
     */
    public DownloadRequest(JSONObject json) {
        this.url = json.optString("url");
        this.key = json.optString("key");
        this.fileDir = json.optString("fileDir");
        this.fileName = json.optString("fileName");
    }
}
