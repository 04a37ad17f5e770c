package com.ak.torch.game.engine.ware.loader;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.loader.LoadResultListener;
import com.ak.torch.base.entry.AdEntry;
import com.ak.torch.base.response.AdResponse;
import com.ak.torch.game.common.listeners.AdViewListener;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

abstract class BaseLoader implements LoadResultListener {

    abstract AdViewListener getAdListener();

    @Override
    public void onAdLoadSuccess(List bridgeObjects) {
    }

    @Override
    public boolean onPlLoadFailed(int what, int errorCode, String errorMessage) {
        getAdListener().onAdLoadFailed(errorCode, errorMessage);
        return true;
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMessage) {
        getAdListener().onAdLoadFailed(errorCode, errorMessage);
    }


    static Queue toAdQueue(List bridgeObjects) {
        Queue<AdEntry> queue = new ArrayDeque<>();
        for (BridgeObject bridgeObject : (List<BridgeObject>) bridgeObjects) {
            queue.offer(((NativeAd) bridgeObject).ad);
        }
        return queue;
    }

    static AdResponse toResource(AdEntry currentAd) {
        if (currentAd == null) return null;
        JSONObject resJson = currentAd.getBidInfo().getResponse().getJson(true);
        return resJson == null ? null : new AdResponse(resJson);
    }
}
