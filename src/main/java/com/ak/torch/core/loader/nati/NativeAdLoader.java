/*
 * Supplies the native-ad specifics for BaseAdLoader: a fixed channel id, position and retry count,
 * acceptance of every loaded list, and creation of each ad through SplashAdHub.
 * NativeAdLoaderProxy builds one loader per ad slot, with an AdLoadCollector as its result
 * listener.
 */
package com.ak.torch.core.loader.nati;

import com.ak.ad.model.AdSlot;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeAd;
import com.ak.torch.core.splash.SplashAdHub;
import com.ak.torch.core.loader.BaseAdLoader;
import com.ak.torch.core.loader.LoadResultListener;

import java.util.List;

/**
 * nati广告加载类
 */
public final class NativeAdLoader extends BaseAdLoader {

    public NativeAdLoader(AdSlot adSlot, LoadResultListener listener) {
        this(0, adSlot, listener);
    }

    public NativeAdLoader(int position, AdSlot adSlot, LoadResultListener listener) {
        super(position, adSlot, listener);
    }

    /**
     * 获取渠道id
     *
     * @return 渠道id
     */
    @Override
    public final int getChannelId() {
        return 3;
    }

    /**
     * 获取位置
     *
     * @return 位置
     */
    @Override
    public final int getPosition() {
        // Returns 0 whatever position was given to the constructor; that position is only passed
        // on to the superclass.
        return 0;
    }

    /**
     * 获取重试次数
     *
     * @return 重试次数
     */
    @Override
    public final int getRetryCount() {
        return 2;
    }

    /**
     * 检查广告内容
     *
     * @param bridgeObjectList 广告内容
     * @return true有效
     */
    @Override
    public final boolean isValid(List bridgeObjectList) {
        return true;
    }

    /**
     * 创建Native
     */
    @Override
    public final BridgeObject loadAd(AdInfo data, int channelId) {
        // The hub's result is cast to NativeAd, so any other non-null type throws
        // ClassCastException.
        return (NativeAd) SplashAdHub.invoke(102003, data, channelId);
    }
}
