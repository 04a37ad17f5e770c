package com.ak.torch.core.registry;

import com.ak.torch.base.config.AdInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory registry of the ads of this process, keyed by the ad's unique key.
 */
public final class AdRegistry {

    private static final ConcurrentHashMap<String, AdInfo> ADS = new ConcurrentHashMap<>();

    private AdRegistry() {
    }

    public static void register(AdInfo info) {
        ADS.put(info.getAdInfo().getKey(), info);
    }

    public static AdInfo get(String key) {
        return key == null ? null : ADS.get(key);
    }
}
