package com.ak.torch.core.uninstall;

import com.ak.torch.base.json.JsonUtils;

import org.json.JSONObject;

/**
 * An APK that finished downloading but is not installed yet.
 */
public final class UninstallRecord {
    /**
     * The package name; the store key.
     */
    public String id;
    /**
     * The ad's registry key.
     */
    public String entryKey;
    /**
     * The download tag.
     */
    public String tag;
    /**
     * The download id, also the notification id.
     */
    public int notificationId;
    public long time;

    public UninstallRecord(String id, String entryKey, String tag, int notificationId, long time) {
        this.id = id;
        this.entryKey = entryKey;
        this.tag = tag;
        this.notificationId = notificationId;
        this.time = time;
    }

    public static UninstallRecord fromJson(JSONObject json) {
        return new UninstallRecord(json.optString("id"), json.optString("entryKey"), json.optString("tag"),
                json.optInt("notificationId"), json.optLong("time"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "id", id);
        JsonUtils.putSafely(json, "entryKey", entryKey);
        JsonUtils.putSafely(json, "tag", tag);
        JsonUtils.putSafely(json, "notificationId", notificationId);
        JsonUtils.putSafely(json, "time", time);
        return json;
    }
}
