/*
 * Loads native ads for an interstitial slot and renders the first usable one in a lazily created
 * interstitial view. loadAds only triggers the native ad loader. Results arrive in
 * onAdLoadSuccess, which queues the batch, takes its head as the current ad and renders it.
 * Failures go through the view callback to the caller's listener. The activity given at
 * construction hosts the view and is dropped on destroy.
 */
package com.ak.torch.game.engine.ware.loader;

import android.app.Activity;

import com.ak.ad.model.AdSlot;
import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.game.common.listeners.AdListener;
import com.ak.torch.game.common.listeners.AdViewListener;
import com.ak.torch.game.common.listeners.InterstitialAdListener;
import com.ak.torch.game.engine.view.interstitial.InterstitialView;
import com.ak.torch.game.engine.view.interstitial.InterstitialViewImpl;
import com.ak.torch.game.engine.view.interstitial.InterstitialViewListener;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class InterstitialLoader extends BaseLoader implements ILoader {

    private InterstitialViewCallback adListenerProxy;
    String spaceId;
    private Queue adQueue;
    private InterstitialView interstitialView;
    private NativeAdLoader adLoader;
    AdInteraction currentAd;
    Activity activity;

    @Override
    AdViewListener getAdListener() {
        return getViewListener();
    }

    @Override
    public ILoader setAdListener(AdListener adListener) {
        return setAdListener((InterstitialAdListener) adListener);
    }

    public InterstitialLoader(Activity activity) {
        this.activity = activity;
        adQueue = new ArrayDeque<AdInteraction>();
    }

    /**
     * One callback instance wraps the caller's listener and is shared by the view and the failure
     * paths, so setAdListener works whether or not the view exists yet.
     */
    private InterstitialViewListener getViewListener() {
        if (adListenerProxy == null) {
            adListenerProxy = new InterstitialViewCallback(this);
        }
        return adListenerProxy;
    }

    private InterstitialView getView() {
        if (interstitialView == null) {
            interstitialView = new InterstitialViewImpl(activity);
            interstitialView.setAdListener(getViewListener());
        }
        return interstitialView;
    }

    /**
     * Built on the first load with the spaceId current at that time; later changes to spaceId do
     * not reach it.
     */
    private NativeAdLoader getAdLoader() {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(getDisplayType(),
                    new AdSlot(spaceId, 1, null), this);
        }
        return adLoader;
    }

    @Override
    public int getDisplayType() {
        return 2;
    }

    public InterstitialLoader setAdListener(InterstitialAdListener interstitialAdListener) {
        ((InterstitialViewCallback) getViewListener()).setAdListener(interstitialAdListener);
        return this;
    }

    @Override
    public InterstitialLoader setSpaceId(String spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    @Override
    public InterstitialLoader loadAds() {
        getAdLoader().load();
        return this;
    }

    @Override
    public String getKey() {
        return currentAd == null ? null : currentAd.getSource();
    }

    @Override
    public void onAdLoadSuccess(List bridgeObjects) {
        super.onAdLoadSuccess(bridgeObjects);
        // A null or empty batch is reported as a failure and nothing is rendered.
        if (bridgeObjects == null || bridgeObjects.size() == 0) {
            // 获取到的数据为空
            getViewListener().onAdLoadFailed(30010001, "获取到的广告数据为空");
            return;
        }
        adQueue.addAll(toAdQueue(bridgeObjects));
        // Only the head is used. Example: if a batch of three has a first ad without JSON, a
        // failure is reported and two ads stay queued; the next batch is appended after them, so
        // its render uses the older second ad.
        currentAd = (AdInteraction) adQueue.poll();
        AdResponse resource = toResource(currentAd);
        if (resource == null) {
            getViewListener().onAdLoadFailed(30010001, "广告内容为空");
        } else {
            getView().rendering(resource);
            // Cleared only after a successful render, so the rest of this batch is never shown
            // later.
            adQueue.clear();
        }
    }

    @Override
    public void destroy() {
        getView().destroy();
        getAdLoader().release();
        // Drops the activity reference once the view is destroyed and the loader released.
        activity = null;
    }
}
