/*
 * Turns banner view events into updates of the BannerLoader fields (currentAd, firstAd) and into
 * calls on the app's BannerAdListener. Each listener call is wrapped in a small Runnable and
 * posted through AppContext.post, and only when a listener is set. Load success reaches the
 * listener at most once per instance. Closing the whole view also resets the loader and stops its
 * refresh.
 */
package com.ak.torch.game.engine.ware.loader;

import android.graphics.Point;
import android.view.View;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.torch.game.common.listeners.BannerAdListener;
import com.ak.torch.game.engine.view.banner.BannerViewListener;

/**
 * 横幅广告适配器，集中管理所有事件回调
 */
final class BannerViewCallback
        implements BannerViewListener {
    private BannerAdListener adListener;
    private BannerLoader loader;
    /**
     * Set once the success event has been posted and never cleared in this class, so later
     * successful loads stay silent.
     */
    private boolean loaded;

    BannerViewCallback(BannerLoader loader) {
        this.loader = loader;
        loaded = false;
    }

    public final BannerAdListener getAdListener() {
        return adListener;
    }

    public final void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public final void onAdLoadSuccess() {
        //新广告替换旧广告时释放旧广告
        if (loader.currentAd != loader.firstAd) {
            // On the first load firstAd is null, so nothing is released and the reference is only
            // copied.
            if (loader.firstAd != null) {
                loader.firstAd.release();
            }
            // After this, both fields point at the same ad, so a repeated success for that ad
            // releases nothing.
            loader.firstAd = loader.currentAd;
        }
        // The callback is dropped without a listener.
        if (adListener != null) {
            //只回调一次加载成功
            if (!loaded) {
                // Set only while a listener exists, so a success that arrives before setAdListener
                // does not use up the single report.
                loaded = true;
                AppContext.post(new BannerLoadSuccessTask(this));
            }
        }
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMessage) {
        if (adListener != null) {
            AppContext.post(new BannerLoadFailedTask(this, errorCode, errorMessage));
        }
    }

    @Override
    public final void onAdShow(View view) {
        if (loader.currentAd != null) {
            loader.currentAd.attachView(view);
            Logger.log("横幅广告" + loader.spaceId + "广告展示");
        }
        if (adListener != null) {
            AppContext.post(new BannerShowTask(this));
        }

    }

    @Override
    public final void onAdClick(View view, Point downPoint, Point upPoint) {
        if (loader.currentAd != null) {
            loader.currentAd.startTouchAction(loader.activity, view, downPoint, upPoint);
            Logger.log("横幅广告" + loader.spaceId + "广告点击");
        }
        if (adListener != null) {
            AppContext.post(new BannerClickTask(this));
        }
    }

    @Override
    public final void onAdClose() {
        // Only the ad is freed here. No close event is posted and stopRefresh is not called;
        // onViewClose does both.
        if (loader.currentAd != null) {
            loader.currentAd.release();
            loader.releaseCurrentAd();
            Logger.log("横幅广告" + loader.spaceId + "广告关闭");
        }
        // Cleared so the next successful load does not release the closed ad again.
        loader.firstAd = null;
    }

    @Override
    public final void onViewClose() {
        if (adListener != null) {
            AppContext.post(new BannerCloseTask(this));
        }
        if (loader.currentAd != null) {
            loader.currentAd.release();
            loader.releaseCurrentAd();
        }
        loader.firstAd = null;
        loader.reset();
        loader.stopRefresh();
    }
}
