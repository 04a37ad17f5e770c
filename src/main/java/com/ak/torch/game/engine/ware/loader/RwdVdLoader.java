/*
 * Preloads rewarded video ads and plays one that is ready. preLoad requests a native ad, and each
 * success creates an RwdAdPreLoader that downloads that ad's assets; preLoaders maps each of these
 * to its ad. isReady and getKey pick the current pair by checking its cached video file and MD5,
 * dropping pairs that fail, and loadAds renders the chosen pair in a view created once. The
 * listener proxy passes view events to the ad and, through posted tasks, to the caller's listener,
 * and clears the current pair when the view closes.
 */
package com.ak.torch.game.engine.ware.loader;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.io.FileOps;
import com.ak.ad.model.AdSlot;
import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.game.common.listeners.AdListener;
import com.ak.torch.game.common.listeners.AdViewListener;
import com.ak.torch.game.common.listeners.RwdVdAdListener;
import com.ak.torch.game.engine.view.rewardvideo.RwdVdView;
import com.ak.torch.game.engine.view.rewardvideo.RwdVdViewImpl;
import com.ak.torch.game.engine.view.rewardvideo.RwdVdViewListener;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class RwdVdLoader extends BaseLoader implements ILoader {

    private final boolean autoPlay;
    String spaceId;
    private RwdVdView rwdView;
    /**
     * currentAd and preLoader form one pair: selectReadyAd sets both, and clearCurrent and
     * onViewClose clear both.
     */
    AdInteraction currentAd = null;
    RwdAdPreLoader preLoader = null;
    private NativeAdLoader adLoader;
    private RwdVdAdListenerProxy listenerProxy;
    /**
     * A concurrent map, so entries can be removed while selectReadyAd iterates its keys and while
     * the proxy removes closed entries.
     */
    private Map preLoaders;
    Activity activity;

    @Override
    AdViewListener getAdListener() {
        return getViewListener();
    }

    @Override
    public ILoader setAdListener(AdListener adListener) {
        return setAdListener((RwdVdAdListener) adListener);
    }

    public RwdVdLoader(Activity activity, boolean autoPlay) {
        this.activity = activity;
        preLoaders = new ConcurrentHashMap();
        this.autoPlay = autoPlay;
    }

    final RwdVdViewListener getViewListener() {
        if (listenerProxy == null) {
            listenerProxy = new RwdVdAdListenerProxy(this);
        }
        return listenerProxy;
    }

    @Override
    public int getDisplayType() {
        return 3;
    }

    public RwdVdLoader setAdListener(RwdVdAdListener rewardVideoAdListener) {
        ((RwdVdAdListenerProxy) getViewListener()).setListener(rewardVideoAdListener);
        return this;
    }

    @Override
    public RwdVdLoader setSpaceId(String spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    @Override
    public RwdVdLoader loadAds() {
        // isReady also selects the pair, so currentAd and preLoader are non-null in this branch.
        if (isReady()) {
            // The view is built on the first play with that ad's source and reused for every later
            // play.
            if (rwdView == null) {
                rwdView = new RwdVdViewImpl(activity, currentAd.getSource());
                rwdView.setAdListener(listenerProxy);
            }
            AdResponse resource = preLoader.obtain();
            rwdView.rendering(resource);
        } else {
            Logger.log("激励视频广告尚未准备完成");
        }
        return this;
    }

    private boolean verifyResource(AdResponse resource) {
        try {
            if (resource != null) {
                // The video path and its expected MD5 are read from the response JSON. A missing
                // file or a wrong hash clears the current pair and reports a failure with its own
                // code; a null response returns false without a report.
                File file = new File(resource.getJson(false).optString("video"));
                if (file.exists()) {
                    if (FileOps.verifyMd5(file, resource.getJson(true).optString("video_md5"))) {
                        return true;
                    } else {
                        clearCurrent();
                        getViewListener().onAdLoadFailed(30030003,
                                "激励视频MD5校验未通过");
                    }
                } else {
                    clearCurrent();
                    getViewListener().onAdLoadFailed(30030004,
                            "激励视频创意渲染检测，预加载文件丢失");
                }
            }
        } catch (Throwable e) {
            // Any exception, for example from reading the file, is only logged, and the resource
            // counts as not playable.
            Logger.error(e);
        }
        return false;
    }

    private void clearCurrent() {
        // Only the selection is dropped; the map entry stays, so a later scan can still revisit
        // and verify it.
        currentAd = null;
        preLoader = null;
    }

    private void selectReadyAd() {
        // The current pair is kept while its file still verifies; otherwise the map is scanned for
        // the first ready preloader whose file verifies.
        if (currentAd == null || preLoader == null || !verifyResource(preLoader.obtain())) {
            Iterator iterator = preLoaders.keySet().iterator();
            while (iterator.hasNext()) {
                RwdAdPreLoader keyPreLoader = (RwdAdPreLoader) iterator.next();
                // Preloaders still downloading are skipped and kept. Example: visiting A
                // (downloading), B (ready, bad MD5) and C (ready, valid) in that order keeps A,
                // reports and removes B, and makes C current.
                if (keyPreLoader.isReady()) {
                    if (verifyResource(keyPreLoader.obtain())) {
                        this.preLoader = keyPreLoader;
                        this.currentAd = (AdInteraction) preLoaders.get(keyPreLoader);
                        return;
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public String getKey() {
        selectReadyAd();
        return currentAd == null ? null : currentAd.getSource();
    }

    public boolean isReady() {
        selectReadyAd();
        // True only when a pair was selected and its preloader has been marked ready.
        return currentAd != null && preLoader != null && preLoader.isReady();
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMessage) {
        super.onAdLoadFailed(errorCode, errorMessage);
    }

    @Override
    public void onAdLoadSuccess(List bridgeObjects) {
        if (bridgeObjects == null || bridgeObjects.size() == 0) {
            getViewListener().onAdLoadFailed(30010001, "获取到的广告数据为空");
            return;
        }

        Logger.log("激励视频广告获取成功");
        Queue<AdInteraction> queue = toAdQueue(bridgeObjects);
        // Only the first ad of a batch is preloaded; the rest of the queue is discarded.
        AdInteraction ad = queue.poll();
        // Each success gets its own preloader, so several ads can download at once and the first
        // verified one wins.
        RwdAdPreLoader preLoader1 = new RwdAdPreLoader(new RwdVdLoadCallbackAdapter(this));
        preLoaders.put(preLoader1, ad);
        // autoPlay becomes the download's playWithoutCache flag.
        preLoader1.saveResource(toResource(ad), autoPlay);
    }


    public void preLoad() {
        // The native loader is built on the first preload with the spaceId current at that time,
        // then reused.
        if (adLoader == null) {
            adLoader = new NativeAdLoader(getDisplayType(),
                    new AdSlot(spaceId, 1, null), this);
        }
        adLoader.load();
    }

    @Override
    public void destroy() {
        // Forgets the current pair and every preloader, so isReady stays false until a new preload
        // finishes.
        clearCurrent();
        preLoaders.clear();
    }

    /**
     * Receives view events, applies them to the current ad, and forwards them to the caller's
     * listener as tasks posted through AppContext.
     */
    static final class RwdVdAdListenerProxy implements RwdVdViewListener {

        private RwdVdLoader loader;
        RwdVdAdListener listener;

        public RwdVdAdListenerProxy(RwdVdLoader loader) {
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
                AppContext.post(new RwdVdLoadSuccessTask(this));
            }
        }

        @Override
        public void onAdLoadFailed(int errorCode, String message) {
            // With no listener set, load results are dropped.
            if (hasListener()) {
                AppContext.post(new RwdVdLoadFailedTask(this, errorCode, message));
            }
        }

        @Override
        public void onAdShow(View view) {
            // Events that arrive after close, when currentAd is null, are not applied to any ad.
            if (loader.currentAd != null) {
                loader.currentAd.attachView(view);
                Logger.log("激励视频" + loader.spaceId + "广告展示");
            }
        }

        @Override
        public void onAdClick(View clickView, Point clickDownPoint, Point clickPoint) {
            if (loader.currentAd != null) {
                loader.currentAd.startTouchAction(loader.activity, clickView, clickDownPoint, clickPoint);
                Logger.log("激励视频" + loader.spaceId + "广告点击");
            }
            // The listener is notified of a click even when no current ad remains.
            if (hasListener()) {
                AppContext.post(new RwdVdClickTask(this));
            }
        }

        @Override
        public void onVideoChanged(int what, int videoPosition) {
            if (loader.currentAd != null) {
                loader.currentAd.onVideoChanged(what, videoPosition);
                if (hasListener()) {
                    // Codes 84 and 85 post a stop task and 81 posts a play task; other codes only
                    // reach the ad.
                    switch (what) {
                        case 85:
                        case 84:
                            AppContext.post(new RwdVdVideoStopTask(this));
                            break;
                        case 81:
                            AppContext.post(new RwdVdVideoPlayTask(this));
                            break;
                        default:
                            break;
                    }
                }
                Logger.log("激励视频状态改变：" + what + "：" + videoPosition);
            }
        }

        @Override
        public void updateVideoProgress(int progress) {
            if (loader.currentAd != null) {
                loader.currentAd.updateVideoProgress(progress);
                Logger.log("激励视频进度更新：" + progress);
            }
        }

        @Override
        public void onViewClose() {
            // Releases the ad and removes its preloader, so the same ad is never selected again.
            if (loader.currentAd != null) {
                loader.currentAd.release();
                loader.preLoaders.remove(loader.preLoader);
                Logger.log("激励视频" + loader.spaceId + "广告关闭");
            }
            // The close notice is posted whether or not an ad was showing.
            if (hasListener()) {
                AppContext.post(new CloseAdTask(this));
            }
            // Cleared in every case, so the next isReady must find a new ready pair.
            loader.currentAd = null;
            loader.preLoader = null;
        }
    }
}
