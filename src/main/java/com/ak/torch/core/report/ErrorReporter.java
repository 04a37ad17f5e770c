package com.ak.torch.core.report;

import android.util.Log;

import com.ak.common.time.TimeUtil;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.core.report.scheduler.ReportScheduler;

import org.json.JSONObject;

/**
 * One error report, queued to SdkConfig.errorReportUrl.
 */
public final class ErrorReporter {
    private final JSONObject json = new JSONObject();

    public ErrorReporter(int code, String msg) {
        JsonUtils.putSafely(json, "code", code);
        JsonUtils.putSafely(json, "msg", msg);
        JsonUtils.putSafely(json, "time", TimeUtil.now());
        JsonUtils.putSafely(json, "sdkv", SdkConfig.getSdkVersion());
    }

    public ErrorReporter setAdId(String adId) {
        JsonUtils.putSafely(json, "adid", adId);
        return this;
    }

    public ErrorReporter setAdSpaceId(String adSpaceId) {
        JsonUtils.putSafely(json, "adspaceid", adSpaceId);
        return this;
    }

    public ErrorReporter setThrowable(Throwable throwable) {
        JsonUtils.putSafely(json, "stack", Log.getStackTraceString(throwable));
        return this;
    }

    public void send() {
        ReportScheduler.enqueue(SdkConfig.errorReportUrl, json);
    }
}
