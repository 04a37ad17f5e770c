package com.ak.torch.core.registry;

import android.text.TextUtils;

import com.ak.base.log.Logger;
import com.ak.io.FileOps;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.cache.CacheAd;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the ads of this process, keyed by the ad's unique key and, for an app download, by its
 * download tag (the APK md5). Each ad's JSON is also kept in a file of the ad cache dir, so a later
 * run finds it there.
 */
public final class AdRegistry {

    private static final ConcurrentHashMap<String, AdInfo> ADS = new ConcurrentHashMap<>();

    private AdRegistry() {
    }

    public static void register(AdInfo info) {
        String json = info.getJson().toString();
        keep(info.getAdInfo().getKey(), info, json);
        String tag = info.getAdInfo().getAction().appMd5;
        if (!TextUtils.isEmpty(tag)) {
            keep(tag, info, json);
        }
    }

    private static void keep(String key, AdInfo info, String json) {
        ADS.put(key, info);
        try {
            FileOps.writeString(new File(DirUtils.getAdBeanDir(), key), json);
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * On a miss in memory the ad is rebuilt from its file, if one was kept.
     */
    public static AdInfo get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        AdInfo info = ADS.get(key);
        if (info == null) {
            File file = new File(DirUtils.getAdBeanDir(), key);
            try {
                if (file.isFile()) {
                    info = new CacheAd(new JSONObject(FileOps.readString(file)));
                    ADS.put(key, info);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return info;
    }
}
