/*
 * Loads native ads for a banner slot, queues them and renders one at a time into a banner view
 * attached to the caller's container. loadAds requests a batch and starts one refresh timer. Each
 * successful batch is appended to the queue and its head is rendered; refresh renders the next
 * queued ad, or requests more once the queue is empty. Rendering is skipped while the view is
 * hidden, and the visibility listener resumes it once the view is shown again with a load pending.
 */
package com.ak.torch.game.engine.ware.loader;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.ad.model.AdSlot;
import com.ak.task.Task;
import com.ak.task.TaskManager;
import com.ak.torch.base.action.AdInteraction;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.core.loader.BaseAdLoader;
import com.ak.torch.core.loader.nati.NativeAdLoader;
import com.ak.torch.game.common.cons.BannerAnimation;
import com.ak.torch.game.common.listeners.AdListener;
import com.ak.torch.game.common.listeners.BannerAdListener;
import com.ak.torch.game.engine.view.IView;
import com.ak.torch.game.engine.view.banner.BannerView;
import com.ak.torch.game.engine.view.banner.BannerViewImpl;
import com.ak.torch.game.engine.view.banner.BannerViewListener;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class BannerLoader extends BaseLoader implements ILoader {

    private BannerView bannerView;
    private NativeAdLoader adLoader;
    String spaceId;
    /**
     * Ads waiting to be shown, filled by onAdLoadSuccess and drained one at a time by renderNext.
     */
    Queue adQueue;
    /**
     * Cleared by renderNext when it finds the view hidden; together with loadPending it tells the
     * visibility listener that a render was skipped.
     */
    boolean viewVisible = true;
    /**
     * Set by loadAds and cleared by reset, so a view that is shown again only resumes rendering
     * after a load was requested.
     */
    boolean loadPending = false;
    private BannerViewCallback adListenerProxy;
    private Task refreshTask = null;
    Activity activity;
    /**
     * The ad now on screen, whose source getKey returns.
     */
    AdInteraction currentAd;
    /**
     * Set once, by the first renderNext that runs while the view is visible, and never cleared in
     * this class.
     */
    AdInteraction firstAd;

    /**
     * Created with the application context and wired to the shared callback on first use; the
     * constructor forces this before any load.
     */
    public BannerView getBannerView() {
        if (bannerView == null) {
            bannerView = new BannerViewImpl(AppContext.getContext());
            bannerView.setAdListener(getAdListener());
        }
        return bannerView;
    }

    public NativeAdLoader getAdLoader() {
        if (adLoader == null) {
            adLoader = new NativeAdLoader(getDisplayType(),
                    new AdSlot(spaceId, -1, null), this);
        }
        return adLoader;
    }

    public BaseAdLoader getLoader() {
        return getAdLoader();
    }

    public IView getView() {
        return getBannerView();
    }

    @Override
    public ILoader setAdListener(AdListener adListener) {
        return setAdListener((BannerAdListener) adListener);
    }

    public BannerLoader(FrameLayout frameLayout, Activity activity) {
        this.activity = activity;
        adQueue = new ArrayDeque();
        // Attaches the view to the container and registers the visibility listener before any ad
        // exists.
        getBannerView().setParentView(frameLayout);
        getBannerView().setOnVisibilityListener(new BannerVisibilityListener(this));
    }

    @Override
    public int getDisplayType() {
        return 1;
    }

    public BannerLoader setAdListener(BannerAdListener bannerAdListener) {
        ((BannerViewCallback) getAdListener()).setAdListener(bannerAdListener);
        return this;
    }

    @Override
    public BannerLoader setSpaceId(String spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    @Override
    public BannerLoader loadAds() {
        this.loadPending = true;
        getAdLoader().load();
        // Only one refresh timer is submitted, however often loadAds runs, until stopRefresh
        // clears it.
        if (refreshTask == null) {
            refreshTask = new BannerRefreshTimer(this);
            TaskManager.getInstance().submit(refreshTask);
        }
        return this;
    }

    // 视图关闭后回到刚创建时的状态，之后的 loadAds 重新开始
    final void reset() {
        adQueue.clear();
        loadPending = false;
        viewVisible = true;
    }

    final void releaseCurrentAd() {
        currentAd = null;
    }

    final void stopRefresh() {
        // Cancels the timer and nulls the field, so the next loadAds submits a fresh one.
        if (refreshTask != null) {
            TaskManager.getInstance().cancel(refreshTask);
            refreshTask = null;
        }
    }

    // 轮播：队列为空时重新请求，否则渲染下一条
    final void refresh() {
        // While the view is hidden the tick does nothing, so missed ticks are not queued up.
        if (getBannerView().isVisibility()) {
            // Example: with two ads queued, two ticks render them; the third tick finds the queue
            // empty and requests a batch, and that batch's success renders its head.
            if (adQueue.size() == 0) {
                getAdLoader().load();
            } else {
                renderNext();
            }
        } else {
            Logger.log("Banner轮播：BannerView不可见，等待下一次机会");
        }
    }

    @Override
    public String getKey() {
        return currentAd == null ? null : currentAd.getSource();
    }

    @Override
    public BannerViewListener getAdListener() {
        if (adListenerProxy == null) {
            adListenerProxy = new BannerViewCallback(this);
        }
        return adListenerProxy;
    }

    public void selectAnimation(BannerAnimation bannerAnimation) {
        getBannerView().selectAnimation(bannerAnimation);
    }

    @Override
    public void onAdLoadSuccess(List bridgeObjects) {
        super.onAdLoadSuccess(bridgeObjects);
        // A null or empty batch is reported as a load failure and leaves the queue and the current
        // ad unchanged.
        if (bridgeObjects == null || bridgeObjects.size() == 0) {
            // 获取到的数据为空
            getAdListener().onAdLoadFailed(30010001, "获取到的广告数据为空");
            return;
        }
        Queue<AdInteraction> queue = toAdQueue(bridgeObjects);
        adQueue.addAll(queue);
        renderNext();
    }

    final void renderNext() {
        // When the view is hidden the queue is left untouched, so the skipped ad is still the head
        // once the view is shown again.
        if (getBannerView().isVisibility()) {
            viewVisible = true;
            // poll returns null on an empty queue; toResource then gives null and a failure is
            // reported instead of a render.
            currentAd = (AdInteraction) adQueue.poll();
            AdResponse resource = toResource(currentAd);
            if (firstAd == null) {
                firstAd = currentAd;
            }
            if (resource == null) {
                getAdListener().onAdLoadFailed(30010001, "广告内容为空");
            } else {
                getBannerView().rendering(resource);
            }
            Logger.log("Banner渲染");
        } else {
            viewVisible = false;
            Logger.log("Banner渲染：BannerView不可见，等待下一次机会");
        }
    }


    @Override
    public void destroy() {
        // Tears down the view, releases the native ad loader and cancels the refresh timer.
        getBannerView().destroy();
        getAdLoader().release();
        stopRefresh();
    }
}
