package com.ak.torch.core.report;

import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.cache.AdData;

import org.json.JSONObject;

/**
 * Final tracking URL for a download the host runs itself (Core 71011 kind 200).
 */
public final class ClickTrackBuilder {

    /**
     * @return {"path": actionPath with time, network, finger print and caller 10000 filled}
     */
    public static JSONObject buildTrackingJson(String actionPath) {
        JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "path", AdData.fillTrackingUrl(actionPath, 10000));
        return json;
    }
}
