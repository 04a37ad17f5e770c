package com.ak.torch.game.engine.ware.loader;

import android.app.Activity;

import com.ak.support.log.Logger;
import com.ak.file.FileOps;
import com.ak.ads.request.AdSlot;
import com.ak.torch.base.entry.AdEntry;
import com.ak.torch.base.response.AdResponse;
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
    AdEntry currentAd = null;
    RwdAdPreLoader preLoader = null;
    private NativeAdLoader adLoader;
    private RwdVdLoader$RwdVdAdListenerProxy listenerProxy;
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
            listenerProxy = new RwdVdLoader$RwdVdAdListenerProxy(this);
        }
        return listenerProxy;
    }

    @Override
    public int getDisplayType() {
        return 3;
    }

    public RwdVdLoader setAdListener(RwdVdAdListener rewardVideoAdListener) {
        ((RwdVdLoader$RwdVdAdListenerProxy) getViewListener()).setListener(rewardVideoAdListener);
        return this;
    }

    @Override
    public RwdVdLoader setSpaceId(String spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    @Override
    public RwdVdLoader loadAds() {
        if (isReady()) {
            if (rwdView == null) {
                rwdView = new RwdVdViewImpl(activity, currentAd.getKey());
                rwdView.setAdListener(listenerProxy);
            }
            AdResponse resource = preLoader.obtain();
            rwdView.rendering(resource);
        } else {
            Logger.info("激励视频广告尚未准备完成");
        }
        return this;
    }

    private boolean verifyResource(AdResponse resource) {
        try {
            if (resource != null) {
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
            Logger.error(e);
        }
        return false;
    }

    private void clearCurrent() {
        currentAd = null;
        preLoader = null;
    }

    private void selectReadyAd() {
        if (currentAd == null || preLoader == null || !verifyResource(preLoader.obtain())) {
            Iterator iterator = preLoaders.keySet().iterator();
            while (iterator.hasNext()) {
                RwdAdPreLoader keyPreLoader = (RwdAdPreLoader) iterator.next();
                if (keyPreLoader.isReady()) {
                    boolean verifyResourceRes = verifyResource(keyPreLoader.obtain());
                    if (verifyResourceRes) {
                        this.preLoader = keyPreLoader;
                        this.currentAd = (AdEntry) preLoaders.get(keyPreLoader);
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
        return currentAd == null ? null : currentAd.getKey();
    }

    public boolean isReady() {
        selectReadyAd();
        if (currentAd != null && preLoader != null && preLoader.isReady()) {
            return true;
        } else {
            return false;
        }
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

        Logger.info("激励视频广告获取成功");
        Queue<AdEntry> queue = toAdQueue(bridgeObjects);
        AdEntry ad = queue.poll();
        RwdAdPreLoader preLoader1 = new RwdAdPreLoader(new RwdVdLoadCallbackAdapter(this));
        preLoader1.saveResource(toResource(ad), autoPlay);
        preLoaders.put(preLoader1, ad);
    }


    public void preLoad() {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(getDisplayType(),
                    new AdSlot(spaceId, 1, null), this);
        }
        adLoader.load();
    }

    @Override
    public void destroy() {
        clearCurrent();
        preLoaders.clear();
    }
}
