/*
 * Process-wide map from slot key to its OfflineScheduler, created lazily with double-checked
 * locking on a volatile field. Both methods synchronize on the registry.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import java.util.HashMap;

public class OfflineSchedulerRegistry {
    private static volatile OfflineSchedulerRegistry instance;
    private HashMap schedulers = new HashMap();

    public static OfflineSchedulerRegistry getInstance() {
        if (instance == null) {
            synchronized (OfflineSchedulerRegistry.class) {
                if (instance == null) {
                    instance = new OfflineSchedulerRegistry();
                }
            }
        }
        return instance;
    }

    public final synchronized void startSchedule(String key, int blockInterval, boolean offlineEnabled) {
        // An empty key or an already registered key is ignored, so a repeat call does not apply
        // its interval or enabled flag to the existing scheduler.
        if (!TextUtils.isEmpty(key) && !schedulers.containsKey(key)) {
            OfflineScheduler scheduler = new OfflineScheduler(key);
            schedulers.put(key, scheduler);
            scheduler.start(blockInterval, offlineEnabled);
        }
    }

    /**
     * Returns null for slots never scheduled.
     */
    public final synchronized OfflineScheduler getScheduler(String key) {
        return (OfflineScheduler) schedulers.get(key);
    }
}
