/*
 * Holds the placement data of an ad request: app key, space ids, request id, creation time, index
 * and ad type, along with their JSON form. One constructor parses that JSON and the other builds
 * it from values using the same keys, so either form round-trips through getJson.
 */
package com.ak.torch.base.config;

import com.ak.torch.base.json.JsonUtils;

import org.json.JSONObject;

public final class AdPlacement {
    private String appKey;
    private String torchSpaceId;
    private int adType;
    private long createTime;
    private String adSpaceId;
    private int index = 0;
    private String reqId;
    private JSONObject json = null;

    public AdPlacement(JSONObject obj){
        // With a null object, strings stay null, numbers stay 0 and json stays null. With an
        // object present, missing keys become "", 0, or 3 for adtype.
        if(obj != null) {
            appKey = obj.optString("appkey", "");
            torchSpaceId = obj.optString("torchspaceid", "");
            adSpaceId = obj.optString("adspaceid", "");
            reqId = obj.optString("reqid", "");
            createTime = obj.optLong("createtime", 0);
            index = obj.optInt("index", 0);
            adType = obj.optInt("adtype", 3);
            // Keeps the caller's object itself, so later edits to it show up in getJson.
            this.json = obj;
        }
    }

    public AdPlacement(String key, String tsid, String adsid, String reqid, long time, int index, int adType){
        appKey = key;
        torchSpaceId = tsid;
        adSpaceId = adsid;
        reqId = reqid;
        createTime = time;
        this.adType = adType;
        this.index = index;

        json = new JSONObject();
        JsonUtils.putSafely(json, "appkey", appKey);
        JsonUtils.putSafely(json, "torchspaceid", torchSpaceId);
        JsonUtils.putSafely(json, "adspaceid", adSpaceId);
        JsonUtils.putSafely(json, "reqid", reqId);
        JsonUtils.putSafely(json, "createtime", createTime);
        JsonUtils.putSafely(json, "index", this.index);
        JsonUtils.putSafely(json, "adtype", this.adType);
    }

    public final String getAppKey(){
        return appKey;
    }

    public final String getTorchSpaceId(){
        return torchSpaceId;
    }

    public final String getReqId(){
        return reqId;
    }

    public final long getCreateTime(){
        return createTime;
    }

    public final int getIndex(){
        return index;
    }

    public final String getAdSpaceId() {
        return adSpaceId;
    }

    public final int getAdType() {
        return adType;
    }

    public final JSONObject getJson(){
        // When json is null, each call returns a new empty object, so writes to it are not kept.
        return json == null ? new JSONObject() : json;
    }
}
