package com.ak.torch.core.report;

import com.ak.common.time.TimeUtil;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.core.report.scheduler.ReportScheduler;

import org.json.JSONObject;

/**
 * The SDK's own event log entry for one ad event, queued to SdkConfig.eventReportUrl. Events: 10/11
 * show, 21 click, 31 close, 41/42/43 download, 51 installed, 61 activated, 65 opened, 81-85 video,
 * 91 landing link, 93 page finished, 94 page error.
 */
public final class TaskEventReporter {
    private final JSONObject json = new JSONObject();

    /**
     * @param ad     may be null (landing page of an unknown key): the ad fields are left out
     * @param caller 0 SDK, 10000 host
     */
    public TaskEventReporter(AdInfo ad, int event, int caller) {
        JsonUtils.putSafely(json, "type", event);
        JsonUtils.putSafely(json, "caller", caller);
        JsonUtils.putSafely(json, "time", TimeUtil.now());
        JsonUtils.putSafely(json, "sdkv", SdkConfig.getSdkVersion());
        if (ad != null) {
            AdPlacement placement = ad.getTorchInfo();
            JsonUtils.putSafely(json, "key", ad.getAdInfo().getKey());
            JsonUtils.putSafely(json, "adid", ad.getAdInfo().getAdId());
            JsonUtils.putSafely(json, "appkey", placement.getAppKey());
            JsonUtils.putSafely(json, "torchspaceid", placement.getTorchSpaceId());
            JsonUtils.putSafely(json, "adspaceid", placement.getAdSpaceId());
            JsonUtils.putSafely(json, "reqid", placement.getReqId());
            JsonUtils.putSafely(json, "index", placement.getIndex());
        }
    }

    public TaskEventReporter setAdType(int adType) {
        JsonUtils.putSafely(json, "adtype", adType);
        return this;
    }

    public TaskEventReporter setVideoSecond(int second) {
        JsonUtils.putSafely(json, "vsec", second);
        return this;
    }

    /**
     * @param kind 0 an .apk link, 1 another scheme
     */
    public void addUrl(String url, int kind) {
        JsonUtils.putSafely(json, "url", url);
        JsonUtils.putSafely(json, "urltype", kind);
    }

    public void report() {
        ReportScheduler.enqueue(SdkConfig.eventReportUrl, json);
    }
}
