/*
 * Turns interstitial view events into actions on the loader's current ad: attach on show, touch
 * action on click, release on close. It also reports each event to the app's
 * InterstitialAdListener by posting a small Runnable through AppContext.post, and skips that when
 * no listener is set. It keeps no flag and no previous ad, so every load success is reported.
 */
package com.ak.torch.game.engine.ware.loader;

import android.graphics.Point;
import android.view.View;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.torch.game.common.listeners.InterstitialAdListener;
import com.ak.torch.game.engine.view.interstitial.InterstitialViewListener;

/**
 * 插屏广告适配器，集中管理所有事件回调
 */
final class InterstitialViewCallback
        implements InterstitialViewListener {
    private InterstitialAdListener adListener;
    private InterstitialLoader loader;

    InterstitialViewCallback(InterstitialLoader loader) {
        this.loader = loader;
    }

    public final InterstitialAdListener getAdListener() {
        return adListener;
    }

    public final void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public final void onAdLoadSuccess() {
        if (adListener != null) {
            AppContext.post(new InterstitialLoadSuccessTask(this));
        }
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMessage) {
        if (adListener != null) {
            AppContext.post(new InterstitialLoadFailedTask(this, errorCode, errorMessage));
        }
    }

    @Override
    public final void onAdShow(View view) {
        // Without a current ad, the view is neither attached nor logged, yet the show event still
        // reaches the listener.
        if (loader.currentAd != null) {
            loader.currentAd.attachView(view);
            Logger.log("插屏广告" + loader.spaceId + "广告展示");
        }
        if (adListener != null) {
            AppContext.post(new InterstitialShowTask(this));
        }
    }

    @Override
    public final void onAdClick(View view, Point downPoint, Point upPoint) {
        if (loader.currentAd != null) {
            loader.currentAd.startTouchAction(loader.activity, view, downPoint, upPoint);
            Logger.log("插屏广告" + loader.spaceId + "广告点击");
        }
        if (adListener != null) {
            AppContext.post(new InterstitialClickTask(this));
        }
    }

    @Override
    public final void onAdClose() {
        if (loader.currentAd != null) {
            loader.currentAd.release();
            Logger.log("插屏广告" + loader.spaceId + "广告关闭");
        }
        // The close event is posted even when there is no current ad, whereas the banner's
        // onAdClose posts nothing.
        if (adListener != null) {
            AppContext.post(new InterstitialCloseTask(this));
        }
    }
}
