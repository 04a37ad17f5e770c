/*
 * Scheduled job that prunes one slot's offline cache and then loads fresh offline ads for it. Each
 * run deletes date folders whose date is before today. It then starts an OfflineAdLoader for the
 * scheduler's key, whose saveAds writes new files through OfflineAdSaver.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.model.AdSlot;
import com.ak.io.FileOps;
import com.ak.task.ScheduledTask;
import com.ak.torch.base.util.DirUtils;
import com.ak.common.time.TimeUtil;

import java.io.File;
import java.text.ParseException;

final class OfflineSplashTask extends ScheduledTask {
    private OfflineScheduler owner;

    OfflineSplashTask(OfflineScheduler scheduler, String taskKey, long blockInterval,
                      boolean scheduleImmediated) {
        super(taskKey, blockInterval, scheduleImmediated);
        this.owner = scheduler;
    }

    @Override
    protected final void execute() {
        // drop cached folders whose date has passed, then fetch new offline ads
        File cacheDir = new File(DirUtils.getOlDir(owner.key));
        File[] adFiles = cacheDir.listFiles();
        if (adFiles != null) {
            int len = adFiles.length;
            for (int i = 0; i < len; i++) {
                try {
                    // Entry names that are not yyyy-MM-dd dates throw ParseException and are left
                    // in place.
                    if (TimeUtil.compareDates(TimeUtil.formatNow("yyyy-MM-dd"),
                            adFiles[i].getName(),
                            "yyyy-MM-dd") == 1) {
                        FileOps.delete(adFiles[i]);
                    }
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
        }
        AdSlot req = new AdSlot(owner.key, 1, null);
        new OfflineAdLoader(req).load();
    }

    @Override
    protected final String getKeyPrefix() {
        return DirUtils.getSingleDir() + "single_process_";
    }
}
