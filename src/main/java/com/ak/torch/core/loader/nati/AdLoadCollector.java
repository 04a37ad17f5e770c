/*
 * Collects the outcome of one batch of per-slot native ad loads and sends one result to the owning
 * proxy's listener once every slot has answered. Each success or failure callback counts toward
 * expectedCount while holding a lock on LoadResultListener.class, which every collector shares, so
 * counting and buffering never interleave. The last answer hands the buffered ads to onAdLoaded,
 * or sends onAdFailed if nothing loaded. A listener cleared by release() means no result is sent.
 */
package com.ak.torch.core.loader.nati;

import com.ak.torch.core.loader.AdLoadListener;
import com.ak.torch.core.loader.LoadResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告加载任务结果收集器类
 */
final class AdLoadCollector implements LoadResultListener {

    /**
     * 期望的回调次数
     */
    private final int expectedCount;

    /**
     * 已成功加载的广告缓存
     */
    private List adsBuffer;

    /**
     * 最终回调的广告结果
     */
    private List resultAds;

    /**
     * 所属的加载代理
     */
    private NativeAdLoaderProxy proxy;

    /**
     * 已回调的加载数量
     */
    private volatile int loadedCount;

    /**
     * @param expectedCount 期望加载中的广告数量
     */
    public AdLoadCollector(NativeAdLoaderProxy proxy, int expectedCount) {
        this.proxy = proxy;
        loadedCount = 0;
        adsBuffer = new CopyOnWriteArrayList();
        resultAds = new ArrayList();
        this.expectedCount = expectedCount;
    }

    /**
     * 是否全部加载完毕
     */
    private boolean isAllLoaded() {
        // Pre-increments, so with expectedCount 3 the third callback is the first to return true;
        // every success and failure callback must pass through here exactly once.
        return ++loadedCount == expectedCount;
    }

    @Override
    public final void onAdLoadSuccess(List bridgeObjectList) {
        synchronized (LoadResultListener.class) {
            adsBuffer.addAll(bridgeObjectList);
            if (isAllLoaded()) {
                deliverResults();
            }
        }
    }

    @Override
    public final boolean onPlLoadFailed(int platformId, int code, String message) {
        return true;
    }

    @Override
    public final void onAdLoadFailed(int code, String msg) {
        synchronized (LoadResultListener.class) {
            if (isAllLoaded()) {
                // Example with three slots: two failures and then one success delivers that
                // success's ads. If all three fail, the code and message of the last failure reach
                // onAdFailed.
                if (adsBuffer.size() == 0) {
                    AdLoadListener listener = proxy.listener;
                    if (listener != null) {
                        listener.onAdFailed(code, msg);
                    }
                } else {
                    deliverResults();
                }
            }
        }
    }

    private void deliverResults() {
        resultAds.addAll(adsBuffer);
        AdLoadListener listener = proxy.listener;
        if (listener != null) {
            listener.onAdLoaded(resultAds);
        }
    }

}
