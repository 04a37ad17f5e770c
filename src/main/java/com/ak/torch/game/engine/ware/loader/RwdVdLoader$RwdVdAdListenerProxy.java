package com.ak.torch.game.engine.ware.loader;

import android.graphics.Point;
import android.view.View;

import com.ak.support.AppContext;
import com.ak.support.log.Logger;
import com.ak.torch.game.common.listeners.RwdVdAdListener;
import com.ak.torch.game.engine.view.rewardvideo.RwdVdViewListener;

public class RwdVdLoader$RwdVdAdListenerProxy implements RwdVdViewListener {

    private RwdVdLoader loader;
    RwdVdAdListener listener;

    public RwdVdLoader$RwdVdAdListenerProxy(RwdVdLoader loader) {
        this.loader = loader;
    }

    public void setListener(RwdVdAdListener rwdVdAdListener) {
        this.listener = rwdVdAdListener;
    }

    private boolean hasListener() {
        return listener != null;
    }

    @Override
    public void onAdLoadSuccess() {
        if (hasListener()) {
            AppContext.runOnMainThread(new RwdVdLoadSuccessTask(this));
        }
    }

    @Override
    public void onAdLoadFailed(int errorCode, String message) {
        if (hasListener()) {
            AppContext.runOnMainThread(new RwdVdLoadFailedTask(this, errorCode, message));
        }
    }

    @Override
    public void onAdShow(View view) {
        if (loader.currentAd != null) {
            loader.currentAd.reportShow(view);
            Logger.info("激励视频" + loader.spaceId + "广告展示");
        }
    }

    @Override
    public void onAdClick(View clickView, Point clickDownPoint, Point clickPoint) {
        if (loader.currentAd != null) {
            loader.currentAd.reportClick(loader.activity, clickView, clickDownPoint, clickPoint);
            Logger.info("激励视频" + loader.spaceId + "广告点击");
        }
        if (hasListener()) {
            AppContext.runOnMainThread(new RwdVdClickTask(this));
        }
    }

    @Override
    public void onVideoChanged(int what, int duration) {
        if (loader.currentAd != null) {
            loader.currentAd.reportVideoChanged(what, duration);
            if (hasListener()) {
                switch (what) {
                    case 85:
                    case 84:
                        AppContext.runOnMainThread(new RwdVdVideoStopTask(this));
                        break;
                    case 81:
                        AppContext.runOnMainThread(new RwdVdVideoPlayTask(this));
                        break;
                    default:
                        break;
                }
            }
            Logger.info("激励视频状态改变：" + what + "：" + duration);
        }
    }

    @Override
    public void updateVideoProgress(int progress) {
        if (loader.currentAd != null) {
            loader.currentAd.reportVideoProgress(progress);
            Logger.info("激励视频进度更新：" + progress);
        }
    }

    @Override
    public void onViewClose() {
        if (loader.currentAd != null) {
            loader.currentAd.reportClose();
            Logger.info("激励视频" + loader.spaceId + "广告关闭");
        }
        if (hasListener()) {
            AppContext.runOnMainThread(new CloseAdTask(this));
        }
        loader.currentAd = null;
        loader.preLoader = null;
    }
}
