/*
 * Reports device information every hour after a 30 second delay. Each run chooses a full or a
 * dynamic-only report by the last full upload time stored in SharedPreferences.
 */
package com.ak.torch.core.task;

import android.content.SharedPreferences;

import com.ak.common.AppContext;
import com.ak.common.time.TimeUtil;
import com.ak.task.ScheduledTask;
import com.ak.task.TaskManager;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.core.report.DeviceInfoReporter;

/**
 * 设备日志上报任务
 */
public final class DeviceCollectorTask extends ScheduledTask {

    private DeviceCollectorTask() {
        super("device_collector", 3600000L);
        maxRunCount = Integer.MAX_VALUE;
        setPeriod(3600000L);
        setDelay(30 * 1000L);//延迟30秒
    }

    public static void schedule() {
        TaskManager.getInstance().submit(new DeviceCollectorTask());
    }

    @Override
    protected final void execute() {
        SharedPreferences sp = AppContext.getSharedPreferences("torch_game_sdk_config");
        long now = TimeUtil.now();
        long lastUploadTime = sp.getLong("last_upload_time", 0);
        // A missing time reads as 0, so the first run always sends the full report. With hourly
        // runs, a full report is sent only once at least 86,400,000 ms (24 hours) have passed; the
        // runs in between send dynamic data only.
        if (now - lastUploadTime >= 86400000L) {
            //上报静态和动态数据
            DeviceInfoReporter.reportDeviceInfo();
            //更新上一次上报的时间
            SharedPreferences.Editor editor = AppContext.getSharedPreferences("torch_game_sdk_config").edit();
            editor.putLong("last_upload_time", TimeUtil.now());
            editor.commit();
        } else {
            //上报动态数据
            DeviceInfoReporter.reportDynamicDeviceInfo();
        }
    }

    @Override
    protected final String getStoreDir() {
        return DirUtils.getSingleDir();
    }
}
