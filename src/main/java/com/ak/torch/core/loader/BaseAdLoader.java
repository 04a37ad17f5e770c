/*
 * load records the id, resets the retry count and sends an AdRequestTask that reports back to this
 * loader through onLoaded or onError. onLoaded lets saveAds claim the raw ads, wraps the rest with
 * loadAd and hands a valid list to the listener. onError resends up to getRetryCount times, then
 * reports through the listener. Subclasses shape the request and results through hooks such as
 * getType, loadAd and getRetryCount.
 */
package com.ak.torch.core.loader;

import com.ak.ad.model.AdSlot;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.data.ResultListener;
import com.ak.torch.c.request.AdRequest;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.request.AdRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * One ad space: sends the ad request, retries failed sends and turns the parsed ads into bridge
 * objects. Each load ends in exactly one success or failure callback, unless released.
 */
public abstract class BaseAdLoader implements AdLoader, ResultListener {

    protected AdSlot adSlot;

    /**
     * Sent as the request's display type: 1 banner, 2 interstitial, 3 reward video, 0 others.
     */
    private final int position;

    /**
     * Each callback reads it once into a local, so a concurrent release cannot null it between the
     * check and the call.
     */
    private volatile LoadResultListener listener;

    /**
     * Once set, it is never cleared; every later load still sends, but its results are dropped.
     */
    private volatile boolean released = false;

    /**
     * Load id of the current load, sent as "reqtimes" (Integer.MIN_VALUE leaves it out).
     */
    private int loadId = Integer.MIN_VALUE;

    /**
     * Sends repeated after a failure in the current load.
     */
    private int retries;

    /**
     * Kept by reference, not copied, and passed at each buildRequest, so later changes reach the
     * next send.
     */
    private HashMap extraParams;
    private HashSet categories;
    private String placementId;

    /**
     * No position and no listener: the display type sent is 0, and results are dropped until
     * setLoadCallback is called.
     */
    public BaseAdLoader(AdSlot adSlot) {
        this(0, adSlot, null);
    }

    public BaseAdLoader(int position, AdSlot adSlot, LoadResultListener listener) {
        this.position = position;
        this.adSlot = adSlot;
        this.listener = listener;
    }

    /**
     * Platform id passed to onPlLoadFailed.
     */
    public int getChannelId() {
        // Also the default code that getSourceType gives loadAd.
        return 1;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Extra sends after a failed one.
     */
    public int getRetryCount() {
        return 0;
    }

    public boolean isValid(List ads) {
        return !ads.isEmpty();
    }

    /**
     * Wraps one parsed ad; null drops it.
     */
    public BridgeObject loadAd(AdInfo info, int code) {
        return null;
    }

    /**
     * Ad type of the request (3 native, 7 splash).
     */
    public int getType() {
        return 3;
    }

    /**
     * Code each ad is wrapped with.
     */
    public int getSourceType() {
        return getChannelId();
    }

    public int getOrder() {
        return 0;
    }

    /**
     * @return false when the loader kept the ads itself; the listener is then not called
     */
    public boolean saveAds(List infos) {
        return true;
    }

    /**
     * The request of the current load.
     */
    public AdRequest createRequest() {
        // Builds a fresh AdRequest on every call, retries included, from the slot key, getType and
        // the current loadId.
        return buildRequest(adSlot.getKey(), getType(), loadId);
    }

    protected final AdRequest buildRequest(String key, int type, int requestTimes) {
        // A new AdSlot carries the per-load settings, so none of the setters below touch adSlot
        // itself.
        AdSlot params = new AdSlot(key, adSlot.getRequestAdCount(), adSlot.getSpaceOptions());
        params.setAdType(type);
        params.setDisplayType(position);
        params.setRequestTimes(requestTimes);
        params.setExtras(extraParams);
        params.setUtags(categories);
        params.setTorchSpaceId(placementId);
        // A new random UUID string per call, so each send gets a distinct one.
        return new AdRequest(params, UUID.randomUUID().toString());
    }

    public final void setLoadCallback(LoadResultListener listener) {
        this.listener = listener;
    }

    public final void load() {
        load(Integer.MIN_VALUE);
    }

    @Override
    public void load(int loadId) {
        this.loadId = loadId;
        // Reset so each load gets the full retry allowance. A second load while one is in flight
        // shares this counter.
        this.retries = 0;
        send();
    }

    private void send() {
        try {
            new AdRequestTask(createRequest(), this).send();
        } catch (Throwable t) {
            // A throw while building or sending goes through onError, so it is retried like a
            // failed request and still ends in a callback.
            onError(11020000, String.valueOf(t));
        }
    }

    @Override
    public final void onLoaded(List infos) {
        // After release nothing is delivered. When saveAds returns false, the load ends with no
        // callback at all.
        if (released || !saveAds(infos)) {
            return;
        }
        List ads = new ArrayList();
        for (Object info : infos) {
            // Every element must be an AdInfo, or ClassCastException ends the callback. Null
            // wrappers are skipped.
            BridgeObject ad = loadAd((AdInfo) info, getSourceType());
            if (ad != null) {
                ads.add(ad);
            }
        }
        // With the default isValid, three infos that loadAd wraps to null give an empty list. That
        // is reported as failure 11030003, which can trigger a resend.
        if (isValid(ads)) {
            LoadResultListener l = listener;
            if (l != null) {
                l.onAdLoadSuccess(ads);
            }
        } else {
            onError(11030003, "广告数据为空");
        }
    }

    @Override
    public final void onError(int code, String msg) {
        if (released) {
            return;
        }
        // For example, getRetryCount 2 allows three sends in all, and only the third failure
        // reaches the listener.
        if (retries < getRetryCount()) {
            retries++;
            send();
            return;
        }
        LoadResultListener l = listener;
        // onPlLoadFailed gets the platform id first. onAdLoadFailed is called only when it returns
        // true, so the listener can swallow the failure.
        if (l != null && l.onPlLoadFailed(getChannelId(), code, msg)) {
            l.onAdLoadFailed(code, msg);
        }
    }

    @Override
    public void setExtraParams(HashMap extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Ignored: the request protocol has no field for filters.
     */
    @Override
    public void setAdFilters(HashSet filterSet) {
    }

    @Override
    public void setCategories(HashSet categories) {
        this.categories = categories;
    }

    /**
     * The placement id becomes the torch space id of the served ads; the ad space id stays the slot
     * key, since the request sends the key.
     */
    @Override
    public void setPlacement(String adSpaceId, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void release() {
        // A request already in flight still completes, but the released checks drop its result.
        released = true;
        listener = null;
    }
}
