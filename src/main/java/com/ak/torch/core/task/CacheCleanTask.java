/*
 * Runs 30 seconds after schedule() submits it and deletes stale cache entries. Top-level entries
 * in the ad resource, ad bean and log cache directories are removed once older than 5, 10 and 2
 * days. Digit-named subdirectories under torch/opt beneath the storage root are removed too.
 */
package com.ak.torch.core.task;

import com.ak.base.log.Logger;
import com.ak.core.storage.StorageUtil;
import com.ak.common.time.TimeUtil;
import com.ak.io.FileOps;
import com.ak.task.Task;
import com.ak.task.TaskManager;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.base.util.SdkConfig;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 缓存清理任务
 */
public final class CacheCleanTask extends Task {

    private CacheCleanTask() {
        super();
        setDelay(30 * 1000L);//延迟30秒
    }

    public static void schedule() {
        TaskManager.getInstance().submit(new CacheCleanTask());
    }

    @Override
    protected final void execute() {
        clearOldFiles(DirUtils.getAdResDir(), 5);
        clearOldFiles(DirUtils.getAdBeanDir(), 10);
        clearOldFiles(DirUtils.getLogCacheDir(), 2);

        //清理torch/opt下以数字命名的目录
        clearPidCores();
    }

    private static void clearPidCores() {
        // 1.4 is the fallback when the SDK version string cannot be parsed, so the torch/opt
        // cleanup still runs in that case.
        double sdkv = 1.4;
        try {
            sdkv = Double.valueOf(SdkConfig.getSdkVersion()).doubleValue();
        } catch (Throwable e) {
            Logger.debug("clearPidCores getsdkv err");
        }

        if (sdkv > 1.3) {
            // Matches names made only of digits; the * also accepts an empty name.
            String regExp = "^[0-9]*$";
            Pattern p = Pattern.compile(regExp);
            String oldPath = StorageUtil.getRootPath() + "torch/opt";
            File dirFile = new File(oldPath);
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && p.matcher(file.getName()).matches()) {
                        Logger.debug("clearPidCores del pid dir:" + file.getAbsolutePath());
                        FileOps.delete(file);
                    }
                }
            }
        } else {
            Logger.debug("clearPidCores sdkv too small:" + sdkv);
        }
    }

    private static void clearOldFiles(String dir, int expireDays) {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        if (files != null && files.length > 0) {
            long currentTime = TimeUtil.now();
            // For 5 days, 5*60*60*24 = 432000 is computed in int, and multiplying by 1000L gives
            // 432,000,000 ms. An entry is removed only when its last-modified time is strictly
            // older than that.
            long timeDiff = expireDays * 60 * 60 * 24 * 1000L;
            for (File file : files) {
                long fileTimeDiff = currentTime - file.lastModified();
                if (fileTimeDiff > timeDiff) {
                    // File.delete removes only plain files and empty directories, and its result
                    // is ignored.
                    file.delete();
                }
            }
        }
    }

}
