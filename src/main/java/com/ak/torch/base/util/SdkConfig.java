/*
 * Holds SDK-wide settings as mutable static fields: timeouts, poll interval, provider names, app
 * key, channel and server endpoints. The SDK version and device fingerprint are read lazily from
 * the "torch_game_sdk_config" preferences and then cached for the process.
 */
package com.ak.torch.base.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.device.FingerPrint;
import com.ak.app.AppInfo;

public final class SdkConfig {
    private static String sdkVersion = "";
    private static String fingerPrint = null;
    public static int connectTimeout = 1500;
    public static int readTimeout = 1500;
    public static int writeTimeout = 5000;
    public static int uploadTimeout = 5000;
    public static int pollInterval = 2000;
    public static String providerAuthority = "";
    public static String providerName = "";
    public static String appKey = "";
    public static String appChannel = "";
    public static String adServerUrl = "http://show-m.adserver.example/adsdk?pver=4";
    public static String cloudUrl = "https://sdkcloud.example";
    public static String eventReportUrl = "http://log-m.adserver.example/event";
    public static String errorReportUrl = "http://log-m.adserver.example/error";
    public static String deviceReportUrl = "http://log-m.adserver.example/device";

    public static String getSdkVersion() {
        // The read is triggered by emptiness, not null, so a stored empty string is re-read on
        // every call. A missing key gives "1.2".
        if(TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = AppContext.getSharedPreferences("torch_game_sdk_config").getString("sdkv", "1.2");
        }
        return sdkVersion;
    }

    public static String getFingerPrint() {
        // null means not yet loaded. Once set, even to "", the value is not recomputed in this
        // process.
        if(fingerPrint == null) {
            SharedPreferences sp = AppContext.getSharedPreferences("torch_game_sdk_config");
            String persistance = sp.getString("finger_print", "");
            if(TextUtils.isEmpty(persistance)) {
                FingerPrint.init();
                // A fingerprint is generated only when none was persisted. It is then stored with
                // commit, which writes synchronously, so later launches reuse it.
                persistance = FingerPrint.generate();
                if(!TextUtils.isEmpty(persistance)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("finger_print", persistance);
                    editor.commit();
                } else {
                    // A null or empty result is normalized to "", so the cache check sees the
                    // value as loaded.
                    persistance = "";
                }
            }
            fingerPrint = persistance;
        }
        return fingerPrint;
    }

    public static void initProvider() {
        if (TextUtils.isEmpty(providerAuthority)) {
            providerAuthority = AppInfo.buildProviderName("com.ak.torch.shell.provider.TorchProvider", ".torchadsdkprovider");
        }

        // Still empty here means no name could be built. Only a warning is logged, and the
        // authority stays empty.
        if (TextUtils.isEmpty(providerAuthority)) {
            Logger.warn("未正确配置TorchProvider");
        }
    }
}
