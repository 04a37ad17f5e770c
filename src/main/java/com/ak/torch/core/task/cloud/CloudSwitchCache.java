/*
 * Keeps the latest cloud switch JSON in a static field backed by a file in the core directory.
 * save() updates both; getSwitchValue() reads from memory, loading the file first when memory is
 * empty.
 */
package com.ak.torch.core.task.cloud;

import android.text.TextUtils;

import com.ak.io.FileOps;
import com.ak.torch.base.util.DirUtils;

import java.io.File;

import org.json.JSONObject;

public final class CloudSwitchCache {

    private static final String cachePath = DirUtils.getCoreDir() + "cloud_switch_cache";
    private static JSONObject cachedJson = null;

    private static File getCacheFile() {
        File file = null;
        try {
            file = new File(cachePath);
            if (!file.exists()) {
                FileOps.createFile(file, false);
            }
        } catch (Throwable e) {
            // Any failure yields null, so callers skip disk access instead of throwing.
            file = null;
        }
        return file;
    }

    public static void save(JSONObject jsonObject) {
        try {
            File file = getCacheFile();
            // A null object changes nothing; memory is updated even when the file is unavailable.
            if (jsonObject != null) {
                cachedJson = jsonObject;
                if (file != null) {
                    String jsonString = jsonObject.toString();
                    FileOps.writeString(file, jsonString);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static int getSwitchValue(String key, int defaultValue) {
        try {
            //优先内存缓存
            if (cachedJson == null) {
                //内存缓存空,读取磁盘
                File file = getCacheFile();
                if (file != null) {
                    String jsonString = FileOps.readString(file);
                    // An empty file leaves memory null, so the next call reads the disk again.
                    if (!TextUtils.isEmpty(jsonString)) {
                        cachedJson = new JSONObject(jsonString);
                    }
                }
            }
            //取开关状态
            if (cachedJson != null) {
                // optInt returns defaultValue for a missing or non-numeric key, and any other
                // error also returns the caller's default.
                defaultValue = cachedJson.optInt(key, defaultValue);
            }
        } catch (Throwable e) {
        }
        return defaultValue;
    }

}
