/*
 * Wraps one ad's JSON object and its placement config as an AdDetail, reading each field on first
 * request and caching it so later calls skip the JSON lookup. getKey derives the ad's identity
 * from the action path, the placement's two space ids and the action type, and isExpired combines
 * "valid_date" with an optional "expired" time. Tracking URLs are parsed once into a TrackingUrls,
 * and each report method wraps them in an EventReporter with a fixed event number.
 */
package com.ak.torch.cache;

import android.text.TextUtils;

import com.ak.common.hash.FileHashUtil;
import com.ak.common.time.TimeUtil;
import com.ak.device.NetworkInfo;
import com.ak.model.action.ActionInfo;
import com.ak.torch.base.config.AdDataSource;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdPlacement;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.base.util.SdkConfig;
import com.ak.torch.base.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class AdData implements AdDetail {
    private AdPlacement config;
    private JSONObject data;
    private TrackingUrls tracking;

    /**
     * Null means not yet read from data; the matching getter fills it once.
     */
    private String key = null;
    private Integer actionType = null;
    private ActionInfo action = null;
    private String adId = null;

    private String validDate = null;
    private Long expireTime = null;

    private AdResponse adInfo;
    private JSONObject adtInfo = null;
    private String deepLink = null;
    private String processId = "";

    public AdData(JSONObject content, AdPlacement config) {
        this.data = content;
        this.config = config;
    }

    @Override
    public final String getKey() {
        // The key is computed once and reused, so a later setAction does not change it. Example:
        // path "p" with space ids 12 and 34 hashes "p1234". With action type 3 the key is "01" +
        // md5("p1234") + "3". A missing action type (-1) or 0 ends it in "x" instead.
        if (TextUtils.isEmpty(key)) {
            String idKey = getAction().path + String.valueOf(config.getAdSpaceId() + String.valueOf(config.getTorchSpaceId()));
            int actionType = getActionType();
            idKey = String.format(Locale.CHINA, "%02d", 1) + FileHashUtil.md5(idKey) + (actionType > 0 ? String.valueOf(actionType) : "x");
            key = idKey;
        }
        return key;
    }

    @Override
    public final int getActionType() {
        if (actionType == null) {
            // A missing "action_type" reads as -1, which getKey treats like any value not above
            // zero.
            actionType = data.optInt("action_type", -1);
        }
        return actionType;
    }

    @Override
    public final ActionInfo getAction() {
        // Built once from the "action" object. setAction replaces this cached instance, which
        // getActionPath and a not-yet-computed getKey then use. A missing "app_vc" reads as 0
        // through optInt.
        if (action == null) {
            action = new ActionInfo();
            JSONObject actionJson = JsonUtils.getJsonObject(data, "action");

            action.path = actionJson.optString("path");
            action.appPkg = actionJson.optString("app_pkg");
            action.appName = actionJson.optString("app_name");
            action.appMd5 = actionJson.optString("app_md5");
            action.appVc = actionJson.optInt("app_vc");

            action.raw = actionJson;
        }
        return action;
    }

    @Override
    public final void setAction(ActionInfo actionInfo) {
        this.action = actionInfo;
    }

    @Override
    public final JSONObject getJsonData(boolean includeAssets) {
        if (adInfo == null) {
            JSONObject adJson = JsonUtils.getJsonObject(data, "ad_info");
            // "plid" is set to 1 before AdResponse sees the JSON. The response is built once, and
            // only includeAssets varies between calls.
            JsonUtils.putSafely(adJson, "plid", 1);
            adInfo = new AdResponse(adJson);
        }
        return adInfo.getJson(includeAssets);
    }

    @Override
    public final String getAdId() {
        if (adId == null) {
            adId = data.optString("adid", "");
        }
        return adId;
    }

    @Override
    public final String getValidDate() {
        if (validDate == null) {
            // The fallback is the date at the first call and is then kept, so an ad without
            // "valid_date" stays tied to that day.
            validDate = data.optString("valid_date", TimeUtil.formatNow("yyyy-MM-dd"));
        }
        return validDate;
    }

    @Override
    public final boolean isExpired() {
        // Without "expired", the ad expires one day after its parsed valid date: a date parsing to
        // T ms gives T + 86,400,000. The value is cached, and each call compares it strictly with
        // the current time.
        if (expireTime == null) {
            long oneDayMs = 24 * 60 * 60 * 1000;
            long validDateMs = TimeUtil.parse("yyyy-MM-dd", getValidDate());
            long defExpired = validDateMs + oneDayMs;
            expireTime = data.optLong("expired", defExpired);
        }
        return TimeUtil.now() > expireTime;
    }

    @Override
    public final String getActionPath() {
        return getAction().path;
    }

    @Override
    public final int getAdType() {
        return config.getAdType();
    }

    @Override
    public final AdDataSource getTrackingUrls() {
        if (tracking == null) {
            tracking = new TrackingUrls(data);
        }
        return tracking;
    }

    @Override
    public final JSONObject getAdtInfo() {
        if (adtInfo == null) {
            adtInfo = JsonUtils.getJsonObject(data, "adt_info");
        }
        return adtInfo;
    }

    @Override
    public final String getDeepLink() {
        if (deepLink == null) {
            deepLink = data.optString("deep_link", "");
        }
        return deepLink;
    }

    @Override
    public final void reportDeepLink(boolean success, int dpCode, String errMsg) {
        // Success sends event 71 and failure sends 72, both with the deep-link code and message
        // macros filled.
        int event = success ? 71 : 72;
        new EventReporter(event, getTrackingUrls()).withDpCode(dpCode, errMsg).report();
    }

    @Override
    public final void reportDownloadButton(int caller) {
        new EventReporter(41, getTrackingUrls(), caller).report();
    }

    @Override
    public final void reportDownloadBegin(int caller) {
        new EventReporter(42, getTrackingUrls(), caller).report();
    }

    @Override
    public final void reportDownloadDone(int caller) {
        new EventReporter(43, getTrackingUrls(), caller).report();
    }

    @Override
    public final void reportInstalled() {
        new EventReporter(51, getTrackingUrls()).report();
    }

    @Override
    public final void reportActivated() {
        new EventReporter(61, getTrackingUrls()).report();
    }

    @Override
    public final void reportActiveOther() {
        new EventReporter(65, getTrackingUrls()).report();
    }

    @Override
    public final String buildTrackingUrl(String template) {
        return fillTrackingUrl(template, 0);
    }

    /**
     * The template with time, network, finger print and the caller filled.
     */
    public static String fillTrackingUrl(String template, int caller) {
        // replaceMacros works on a list, so the template goes into a one-element list and is read
        // back from index 0. Only these five macros are filled; the hashed device and app macros
        // that EventReporter.prepare adds stay in the URL.
        List<String> urls = new ArrayList<>();
        urls.add(template);

        Map<String, Object> macros = new HashMap<>();
        macros.put("__EVENT_TIME_START__", TimeUtil.now());
        macros.put("__EVENT_TIME_END__", TimeUtil.now());
        macros.put("__NET_STATE__", NetworkInfo.getNetworkType());
        macros.put("__FINGER_PRINT__", SdkConfig.getFingerPrint());
        macros.put("__CALLER__", caller);

        EventReporter.replaceMacros(urls, macros);
        return urls.get(0);
    }

    public final String getProcessId() {
        // This field starts as "" rather than null and is checked with isEmpty, so an ad without
        // "process_id" repeats the lookup on every call.
        if (TextUtils.isEmpty(processId)) {
            processId = data.optString("process_id", "");
        }
        return processId;
    }
}
