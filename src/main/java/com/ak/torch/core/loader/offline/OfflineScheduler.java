/*
 * Periodically refreshes one slot's offline ads by submitting an OfflineSplashTask to the
 * TaskManager. start takes effect once per instance, fixing the interval and a 30-second initial
 * delay, and later calls only update offlineEnabled. runImmediately cancels the current task and
 * submits one flagged immediate. It does nothing before start.
 */
package com.ak.torch.core.loader.offline;

import com.ak.task.ScheduledTask;
import com.ak.task.TaskManager;
import com.ak.torch.core.task.cloud.CloudSwitchCache;
import com.ak.base.log.Logger;

public final class OfflineScheduler {
    private ScheduledTask timerTask;
    private boolean started = false;
    /**
     * Two hours in milliseconds. It is lowered to the block interval when that is shorter and
     * never raised.
     */
    private long maxDelayMs = 7200000L;
    private long blockIntervalMs = -1L;
    /**
     * Read by OfflineAdSaver and OfflineAdLoader to decide whether assets are fetched off network
     * type 1 and whether images must be local.
     */
    public boolean offlineEnabled = true;
    String key;

    public OfflineScheduler(String key) {
        this.key = key;
    }

    public final void start(int interval, boolean enabled) {
        this.offlineEnabled = enabled;

        if (started) {
            return;
        }
        started = true;
        blockIntervalMs = computeInterval(interval);
        schedule(false);
    }

    /**
     * A positive interval is taken as hours. Otherwise the cloud switch offline_interval is used
     * with default 4, and a non-positive switch value also becomes 4. Example: interval 0 with
     * switch 6 gives 6 × 3600000 = 21600000 ms.
     */
    private static long computeInterval(int interval) {
        int effective = interval;
        if (effective <= 0) {
            effective = CloudSwitchCache.getSwitchValue(
                    "offline_interval", 4);
            if (effective <= 0) {
                effective = 4;
            }
        }
        Logger.debug("blockInterval:" + effective);
        return effective * 3600000L;
    }

    public final void runImmediately() {
        if (!started) {
            return;
        }
        if (timerTask != null) {
            TaskManager.getInstance().cancel(timerTask);
        }
        schedule(true);
        Logger.debug("immediateOffline");
    }

    private void schedule(boolean immediate) {
        if (blockIntervalMs <= 0) {
            blockIntervalMs = computeInterval(-1);
        }
        if (maxDelayMs > blockIntervalMs) {
            maxDelayMs = blockIntervalMs;
        }
        timerTask = new OfflineSplashTask(this, "offlineSplash"
                + key, blockIntervalMs, immediate);
        if (!immediate) {
            timerTask.setDelay(30000L);
        }
        timerTask.setMaxDelay(maxDelayMs);
        timerTask.prepare();
        TaskManager.getInstance().submit(timerTask);
    }
}
