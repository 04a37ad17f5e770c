/*
 * Shared base for the ad loaders. It receives load results from the native ad loader and forwards
 * failures to each subclass's view listener. It also offers helpers that turn a batch of native
 * ads into a queue and turn one ad into a renderable response.
 */
package com.ak.torch.game.engine.ware.loader;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.loader.LoadResultListener;
import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.base.config.AdResponse;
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
        // Both failure paths report through getAdListener; this one also returns false to its
        // caller.
        return false;
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMessage) {
        getAdListener().onAdLoadFailed(errorCode, errorMessage);
    }


    /**
     * Each element is cast to NativeAd and its ad field is queued in list order, so the queue head
     * is the first ad in the batch.
     */
    static Queue toAdQueue(List bridgeObjects) {
        Queue<AdInteraction> queue = new ArrayDeque<>();
        for (BridgeObject bridgeObject : (List<BridgeObject>) bridgeObjects) {
            queue.offer(((NativeAd) bridgeObject).ad);
        }
        return queue;
    }

    static AdResponse toResource(AdInteraction currentAd) {
        if (currentAd == null) return null;
        // A null ad and missing JSON both yield null, which callers report as empty content.
        JSONObject resJson = currentAd.getAdItem().getAdInfo().getJsonData(true);
        return resJson == null ? null : new AdResponse(resJson);
    }
}
