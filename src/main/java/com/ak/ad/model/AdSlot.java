/*
 * Holds one ad space of a request. The key, count and options come from the host's placement JSON
 * and never change. The other fields are request parameters that the loader sets before the
 * request is built. toJson writes only key, count and options into the "spaces" array; the request
 * builder reads every other field through its getter. None of the mutable fields is synchronized.
 */
package com.ak.ad.model;

import android.text.TextUtils;

import com.ak.torch.base.json.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad space of a request ("spaces" item: key, count, options) together with the request
 * parameters the loader fills in before the request is built.
 */
public final class AdSlot {
    /**
     * Written to "key" by toJson and returned as the torch space id when no separate one is set.
     */
    private final String key;
    // requested ad count; -1 or 0 means not set
    private final int count;
    /**
     * May be null; toJson then leaves "options" out of the item.
     */
    private final JSONObject options;

    private String torchSpaceId;
    /**
     * Defaults used when the loader sets nothing: 0 ads, ad type 3 and display type 0, read as
     * listed at their getters.
     */
    private int adCount = 0;
    private int adType = 3;
    private int displayType = 0;
    /**
     * Starts at the Integer.MIN_VALUE marker, so a slot whose setter is never called sends no
     * "reqtimes".
     */
    private int requestTimes = Integer.MIN_VALUE;
    /**
     * Both stay null until set; the getters return the held set and map themselves, not copies.
     */
    private HashSet<String> utags;
    private HashMap<String, String> extras;

    public AdSlot(String key, int count, JSONObject options) {
        this.key = key;
        this.count = count;
        this.options = options;
    }

    /**
     * Host placement config: {"key": spaceId, "count": n, "options": {...}}.
     */
    public AdSlot(JSONObject json) {
        // Missing fields fall back through the org.json opt methods: the key becomes empty, count
        // 0 and options null, so a bare {} gives a slot written as an empty key and count 0
        // without options.
        this(json.optString("key"), json.optInt("count", 0), json.optJSONObject("options"));
    }

    /**
     * The request's "spaces" array.
     */
    public static JSONArray toJson(AdSlot[] slots) {
        JSONArray array = new JSONArray();
        // A null array or a null element throws NullPointerException; an empty array gives an
        // empty JSON array.
        for (AdSlot slot : slots) {
            JSONObject item = new JSONObject();
            JsonUtils.putSafely(item, "key", slot.key);
            JsonUtils.putSafely(item, "count", slot.count);
            if (slot.options != null) {
                JsonUtils.putSafely(item, "options", slot.options);
            }
            array.put(item);
        }
        return array;
    }

    /**
     * The slot key; the ad space id of the served ads.
     */
    public String getKey() {
        return key;
    }

    /**
     * The torch space id of the served ads: the placement id the host set (Core 73006), else the key.
     */
    public String getTorchSpaceId() {
        // TextUtils.isEmpty treats null and empty alike: key "s1" with torchSpaceId null gives
        // "s1", and with "t9" gives "t9".
        return TextUtils.isEmpty(torchSpaceId) ? key : torchSpaceId;
    }

    public void setTorchSpaceId(String torchSpaceId) {
        this.torchSpaceId = torchSpaceId;
    }

    public int getRequestAdCount() {
        return count;
    }

    public JSONObject getSpaceOptions() {
        return options;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    /**
     * 3 native (default), 7 splash.
     */
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * 0 host native, 1 banner, 2 interstitial, 3 reward video.
     */
    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * 0: a plain request; nothing in the SDK sends another request type.
     */
    public int getRequestType() {
        return 0;
    }

    /**
     * Integer.MIN_VALUE leaves "reqtimes" out of the request.
     */
    public int getRequestTimes() {
        return requestTimes;
    }

    public void setRequestTimes(int requestTimes) {
        this.requestTimes = requestTimes;
    }

    public HashSet<String> getUtags() {
        return utags;
    }

    public void setUtags(HashSet<String> utags) {
        this.utags = utags;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Recommendation fields of the protocol; nothing in the SDK sets them, so the request omits them.
     */
    public List<String> getRecommendTagIds() {
        return null;
    }

    public String getRecommendAppName() {
        return null;
    }

    public String getRecommendAppPackage() {
        return null;
    }
}
