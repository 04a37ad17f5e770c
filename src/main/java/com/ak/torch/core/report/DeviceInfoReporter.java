package com.ak.torch.core.report;

import com.ak.app.AppInfo;
import com.ak.common.AppContext;
import com.ak.common.time.TimeUtil;
import com.ak.device.BatteryInfo;
import com.ak.device.CarrierUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.NetworkInfo;
import com.ak.device.ScreenInfo;
import com.ak.device.WifiInfo;
import com.ak.location.LocationInfo;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.core.report.scheduler.ReportScheduler;

import org.json.JSONObject;

/**
 * Device report, queued to SdkConfig.deviceReportUrl: the full report carries the static and the
 * dynamic fields, the dynamic report only the values that change.
 */
public final class DeviceInfoReporter {

    public static void reportDeviceInfo() {
        JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "imei", DeviceInfo.getImei());
        JsonUtils.putSafely(json, "androidid", DeviceInfo.getAndroidId());
        JsonUtils.putSafely(json, "mac", WifiInfo.getMac());
        JsonUtils.putSafely(json, "model", DeviceInfo.getModel());
        JsonUtils.putSafely(json, "brand", DeviceInfo.getBrand());
        JsonUtils.putSafely(json, "serialid", DeviceInfo.getSerial());
        JsonUtils.putSafely(json, "m2id", DeviceInfo.getM2id());
        JsonUtils.putSafely(json, "osv", DeviceInfo.getOsVersion());
        JsonUtils.putSafely(json, "osvint", DeviceInfo.getOsVersionInt());
        JsonUtils.putSafely(json, "sw", ScreenInfo.getScreenWidth());
        JsonUtils.putSafely(json, "sh", ScreenInfo.getScreenHeight());
        JsonUtils.putSafely(json, "dip", ScreenInfo.getDensity());
        JsonUtils.putSafely(json, "apppkg", AppContext.getPackageName());
        JsonUtils.putSafely(json, "appv", AppInfo.getVersionName(AppContext.getPackageName()));
        JsonUtils.putSafely(json, "sdkv", SdkConfig.getSdkVersion());
        JsonUtils.putSafely(json, "fp", SdkConfig.getFingerPrint());
        putDynamicInfo(json);
        ReportScheduler.enqueue(SdkConfig.deviceReportUrl, json);
    }

    public static void reportDynamicDeviceInfo() {
        JSONObject json = new JSONObject();
        putDynamicInfo(json);
        ReportScheduler.enqueue(SdkConfig.deviceReportUrl, json);
    }

    private static void putDynamicInfo(JSONObject json) {
        JsonUtils.putSafely(json, "net", NetworkInfo.getNetworkType());
        JsonUtils.putSafely(json, "carrier", CarrierUtil.getCarrier());
        JsonUtils.putSafely(json, "imsi", CarrierUtil.getImsi());
        JsonUtils.putSafely(json, "lon", LocationInfo.getInstance().getLongitude());
        JsonUtils.putSafely(json, "lat", LocationInfo.getInstance().getLatitude());
        JsonUtils.putSafely(json, "bssid", WifiInfo.getBssid());
        JsonUtils.putSafely(json, "so", ScreenInfo.getOrientation());
        JsonUtils.putSafely(json, "battery", BatteryInfo.getLevel());
        JsonUtils.putSafely(json, "time", TimeUtil.now());
    }
}
