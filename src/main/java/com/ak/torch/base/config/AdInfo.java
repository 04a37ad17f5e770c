/*
 * Abstract wrapper that pairs an ad's JSON with its placement data, stored under the "torchext"
 * key, and with an AdDetail built by the subclass.
 */
package com.ak.torch.base.config;

import com.ak.torch.base.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdInfo {
    private AdDetail adInfo;
    protected JSONObject json;
    protected AdPlacement torchInfo = null;

    public AdInfo(JSONObject json){
        torchInfo = new AdPlacement(JsonUtils.getJsonObject(json, "torchext"));
        this.json = json;
        // createAdInfo runs inside the constructor, before subclass fields are initialized, so
        // implementations must rely only on the JSON argument.
        adInfo = createAdInfo(this.json);
    }

    public AdInfo(AdPlacement placement, JSONObject inner) throws JSONException {
        this.torchInfo = placement;
        this.json = inner;
        // Writes the placement JSON into the caller's object, so both constructors leave JSON of
        // the same shape.
        this.json.put("torchext", torchInfo.getJson());
        adInfo = createAdInfo(this.json);
    }

    protected abstract AdDetail createAdInfo(JSONObject jsonObject);

    public final AdDetail getAdInfo() {
        return adInfo;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final AdPlacement getTorchInfo() {
        return torchInfo;
    }
}
