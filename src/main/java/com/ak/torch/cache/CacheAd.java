/*
 * Ad response model whose createAdInfo hook wraps each ad's JSON in an AdData bound to the
 * inherited placement config torchInfo.
 */
package com.ak.torch.cache;

import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.config.AdPlacement;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheAd extends AdInfo {
    public CacheAd(JSONObject response) {
        super(response);
    }

    /**
     * @param adJson 广告数据
     * @throws JSONException 解析异常
     */
    public CacheAd(JSONObject adJson, AdPlacement config) throws JSONException {
        super(config, adJson);
    }

    @Override
    protected final AdDetail createAdInfo(JSONObject adContent) {
        return new AdData(adContent, torchInfo);
    }


}
