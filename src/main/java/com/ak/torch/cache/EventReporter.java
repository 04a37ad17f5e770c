/*
 * Tracking event whose inherited urls list has its macros replaced in place, stage by stage. The
 * caller is filled at construction, deep-link, offset and dislike values through chainable with*
 * methods, and time, network, fingerprint, hashed device ids and app info in prepare. Each stage
 * passes only its own map, so a placeholder no stage supplies stays in the URL.
 */
package com.ak.torch.cache;

import android.text.TextUtils;

import com.ak.app.AppInfo;
import com.ak.common.AppContext;
import com.ak.common.hash.FileHashUtil;
import com.ak.common.time.TimeUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.NetworkInfo;
import com.ak.torch.base.config.AdDataSource;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.core.report.TrackingEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class EventReporter extends TrackingEvent {
    public EventReporter(int eventType, AdDataSource tracking) {
        // The caller defaults to 0.
        this(eventType, tracking, 0);
    }

    public EventReporter(int eventType, AdDataSource tracking, int caller) {
        super(eventType, tracking);
        Map<String,Object> macros = new HashMap<>();
        macros.put("__CALLER__", caller);
        // Runs right after the superclass sets up urls, so __CALLER__ is already replaced before
        // any with* call or prepare.
        replaceMacros(urls, macros);
    }
    
    @Override
    public final void prepare() {
        Map<String, Object> macros = new HashMap<>();
        macros.put("__EVENT_TIME_START__", TimeUtil.now());
        macros.put("__EVENT_TIME_END__", TimeUtil.now());
        macros.put("__NET_STATE__", NetworkInfo.getNetworkType());
        macros.put("__FINGER_PRINT__", SdkConfig.getFingerPrint());
        // IMEI and Android ID go into the URL only as md5 hashes.
        macros.put("__MAX_IMEI__", FileHashUtil.md5(DeviceInfo.getImei()));
        macros.put("__MAX_ANDROIDID__", FileHashUtil.md5(DeviceInfo.getAndroidId()));
        try {
            String appInfo = AppInfo.getAppInfo(AppContext.getContext());
            // App info is URL-encoded for use in a query string. If UTF-8 encoding throws,
            // __MAX_APP__ is left unreplaced.
            macros.put("__MAX_APP__", URLEncoder.encode(appInfo, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) { }

        replaceMacros(urls, macros);
    }

    public final EventReporter withDpCode(int code, String msg) {
        Map<String, Object> macros = new HashMap<>();
        macros.put("__DP_CODE__", code);
        // An empty message leaves __DP_MSG__ unreplaced in the URL; any other is URL-encoded.
        if (!TextUtils.isEmpty(msg)) {
            try {
                macros.put("__DP_MSG__", URLEncoder.encode(msg, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) { }
        }
        replaceMacros(urls, macros);
        return this;
    }

    public final EventReporter withOffset(int x, int y) {
        Map<String, Object> macros = new HashMap<>();
        macros.put("__OFFSET_X__", x);
        macros.put("__OFFSET_Y__", y);
        replaceMacros(urls, macros);
        return this;
    }

    public final EventReporter withDislikeTag(int reasonId, String reason) {
        Map<String, Object> macros = new HashMap<>();
        macros.put("__DISLIKE_RULE_ID__", reasonId);
        try {
            // Unlike withDpCode, there is no empty check here: reason goes straight to URLEncoder,
            // which needs a non-null string.
            macros.put("__DISLIKE_TAG__", URLEncoder.encode(reason, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) { }
        replaceMacros(urls, macros);
        return this;
    }
}
