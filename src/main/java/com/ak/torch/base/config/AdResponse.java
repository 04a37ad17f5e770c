package com.ak.torch.base.config;

import android.text.TextUtils;

import com.ak.base.log.Logger;
import com.ak.download.FileDownloader;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.base.util.DirUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {
    private static final String LINKED_IMG = "linkedimg";
    private static final String CONTENT_IMG = "contentimg";
    private static final String VIDEO_URL = "video";
    private static final String LOGO_URL = "logo";

    private JSONObject originJson;
    private JSONObject localJson;

    @SuppressWarnings("unused")
    public AdResponse(JSONObject json) {
        originJson = json;
        try {
            // The toString round trip makes a deep copy, so localizing never changes originJson.
            // If reparsing fails, the local copy starts empty.
            localJson = new JSONObject(originJson.toString());
        } catch (JSONException e) {
            localJson = new JSONObject();
        }
        localizeResource(localJson, CONTENT_IMG);
        localizeResource(localJson, LOGO_URL);
        localizeResource(localJson, LINKED_IMG);
        localizeResource(localJson, VIDEO_URL);
    }

    public AdResponse() {
        originJson = new JSONObject();
        localJson = new JSONObject();
    }

    public final String getContentImg() {
        return localJson.optString(CONTENT_IMG);
    }

    @SuppressWarnings("unused")
    public final void setVideo(String video) {
        // Only the local copy gets the new video, and it is localized at once. originJson keeps
        // its old value.
        JsonUtils.putSafely(localJson, VIDEO_URL, video);
        localizeResource(localJson, VIDEO_URL);
    }

    public final JSONObject getJson(boolean inMemory) {
        return inMemory ? originJson : localJson;
    }

    /**
     * 将原远程地址转为本地缓存地址
     */
    private static void localizeResource(JSONObject json, String ele) {
        try {
            String url = json.optString(ele, "");
            if(!TextUtils.isEmpty(url) && !url.startsWith("file://")) {
                File dir = new File(DirUtils.getAdResDir());
                File[] subFiles = dir.listFiles();
                String localUrl = "";
                // listFiles returns null when the directory is missing or unreadable, and the
                // value then stays remote.
                if (subFiles != null) {
                    for (int i = 0; i < subFiles.length; i++) {
                        if (FileDownloader.getInstance().matchesUrl(subFiles[i].getName(), url)) {
                            localUrl = "file://" + subFiles[i].getAbsolutePath();
                            break;
                        }
                    }
                }

                if(!TextUtils.isEmpty(localUrl)) {
                    json.put(ele, localUrl);
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
