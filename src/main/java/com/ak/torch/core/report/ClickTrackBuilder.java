package com.ak.torch.core.report;

import com.ak.common.time.TimeUtil;
import com.ak.device.NetworkInfo;
import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.base.util.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Final tracking URL for a download the host runs itself (Core 71011 kind 200).
 */
public final class ClickTrackBuilder {

    /**
     * @return {"path": actionPath with time, network, finger print and caller 10000 filled}
     */
    public static JSONObject buildTrackingJson(String actionPath) {
        List<String> urls = new ArrayList<>();
        urls.add(actionPath);

        Map<String, Object> macros = new HashMap<>();
        macros.put("__EVENT_TIME_START__", TimeUtil.now());
        macros.put("__EVENT_TIME_END__", TimeUtil.now());
        macros.put("__NET_STATE__", NetworkInfo.getNetworkType());
        macros.put("__FINGER_PRINT__", SdkConfig.getFingerPrint());
        macros.put("__CALLER__", 10000);
        TrackingEvent.replaceMacros(urls, macros);

        JSONObject json = new JSONObject();
        JsonUtils.putSafely(json, "path", urls.get(0));
        return json;
    }
}
