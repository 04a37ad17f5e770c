/*
 * Banner ad view that holds an image switcher, a close button and a text tag, and attaches itself
 * to a parent FrameLayout. InitRunnable wires listeners after construction. rendering posts a
 * RenderRunnable that sizes the container and loads the image, and LoadCallback reports the
 * outcome. The shared fields wasVisible and isVisibleNow are updated by LoadCallback and
 * ScrollChangedListener, so onAdShow fires on each change from hidden to visible.
 */
package com.ak.torch.game.engine.view.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.common.AppContext;
import com.ak.base.log.Logger;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.base.config.AdResponse;
import com.ak.torch.game.common.cons.BannerAnimation;
import com.ak.torch.game.common.listeners.AdViewListener;
import com.ak.torch.game.engine.diskcache.ImageLoader;
import com.ak.torch.game.engine.view.AdView;
import com.ak.torch.game.engine.view.CloseView;
import com.ak.torch.game.engine.view.ItemViewFactory;

public class BannerViewImpl extends AdView implements BannerView {
    //渲染的内容
    AdResponse adData;

    //上一次的可见状态
    boolean wasVisible;

    //banner视图isVisibility
    boolean isVisibleNow;

    //默认为true，当banner被移除窗口（移除屏幕）该设置为false
    private boolean windowVisible;

    //触屏坐标
    Point downPoint, upPoint;

    //banner视图切换
    BannerSwitcher switcher;
    //关闭按钮
    CloseView closeView;
    //标准提示
    TextView logoView;

    //广告渲染容器
    AdView container;

    //广告图片获取器
    ImageLoader adLoader;
    //屏幕宽度与父视图宽度之差，用于限制adView的宽度，-1表示尚未计算
    int leftOffset = -1;

    //首次全局布局后才添加滚动监听
    boolean globalLayoutDone = false;
    //用于分析banner视图的显示操作
    ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ScrollChangedListener(this);

    //banner视图父容器
    ViewGroup parentView;
    //banner监听器
    final BannerListenerProxy adListener;

    public BannerViewImpl(Context context) {
        super(context);
        adLoader = ImageLoader.getInstance();
        // container refers to this view itself; the helper runnables resize and hide the banner
        // through this field.
        container = this;
        adListener = new BannerListenerProxy();
        //开启banner视图显示检测
        windowVisible = true;
        //默认banner视图此前不可见
        wasVisible = false;
        //默认banner视图不可见
        isVisibleNow = false;
        //设置视图可见
        container.setVisibility(View.VISIBLE);
        // Must run before InitRunnable, which sets listeners on the switcher and close view
        // created here.
        initView();
        //初始化banner视图
        AppContext.post(new InitRunnable(this));
    }

    public void initView() {
        switcher = new BannerSwitcher(getContext());
        switcher.setClickable(true);
        logoView = new TextView(getContext());
        closeView = new CloseView(getContext());
    }

    /**
     * 视图渲染加载
     */
    @Override
    public void rendering(AdResponse adData) {
        this.adData = adData;
        //重置偏移量，渲染时重新计算
        leftOffset = -1;
        // The key is captured now so that LoadCallback can ignore loads that finish for an earlier
        // ad.
        String key = adData.getContentImg();
        adLoader.setListener(new LoadCallback(this, key));
        renderAd(adData);
    }

    private void renderAd(AdResponse adData) {
        // Sizing and image loading are posted to the main thread, where views may be changed.
        DefaultExecutorManager.getInstance().forMain(new RenderRunnable(this, adData));
    }


    /**
     * 设置父视图
     */
    @Override
    public void setParentView(FrameLayout parentView) {
        // Once a parent is stored, later calls are ignored.
        if (this.parentView == null) {
            this.parentView = parentView;
            DefaultExecutorManager.getInstance().forMain(new AddToParentRunnable(this));
        }
    }

    /**
     * 将广告容器添加到父视图，并添加切换视图、关闭按钮和底部提示
     */
    void addToParentView() {
        try {
            // The banner starts full width and 1 px high; RenderRunnable later replaces these
            // params with the scaled image size.
            FrameLayout.LayoutParams bnrLayoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, 1);
            bnrLayoutParam.gravity = android.view.Gravity.CENTER;
            parentView.addView(container, bnrLayoutParam);
            container.setBackgroundColor(0);
            RelativeLayout.LayoutParams switcherParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            switcherParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            switcherParam.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(switcher, switcherParam);
            // The close button and tag are added after the switcher, so RelativeLayout draws them
            // on top of it.
            ItemViewFactory.buildCloseView(container, closeView);
            ItemViewFactory.buildLogoView(container, logoView);
        } catch (Throwable e) {
            Logger.error(e);
            // A failure while attaching is reported as a load failure with code 30020001 instead
            // of being thrown.
            adListener.onAdLoadFailed(30020001, "banner渲染过程出现异常" + e.getMessage());
        }
    }

    @Override
    public void destroy() {
        // adData is cleared so that a later configuration change does not re-render.
        adData = null;
        adListener.onViewClose();
        switcher = null;
        closeView = null;
        logoView = null;
        adLoader = null;
        //隐藏视图
        container.setVisibility(View.GONE);
        //移除观察
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.removeOnScrollChangedListener(scrollListener);
    }

    /**
     * 设置监听器
     */
    @Override
    public void setAdListener(AdViewListener adListener) {
        // The cast throws ClassCastException for any listener that is not a BannerViewListener.
        setAdListener((BannerViewListener) adListener);
    }

    public void setAdListener(BannerViewListener adListener) {
        // Only the listener inside the proxy is replaced; the final adListener field itself stays
        // the same.
        this.adListener.listener = adListener;
    }

    /**
     * The banner counts as visible only when its window is shown and getLocalVisibleRect finds
     * part of this view on screen.
     */
    @Override
    public boolean isVisibility() {
        //banner在屏幕内 && (banner容器在整个视图内)
        return windowVisible && getLocalVisibleRect(new Rect());
    }

    /**
     * 设置banner切换动画
     *
     * @param aniType 动画类型
     */
    @Override
    public void selectAnimation(BannerAnimation aniType) {
        // Requires the switcher, which destroy sets to null.
        switcher.setAnimation(aniType);
    }

    /**
     * banner视图是否可见回调
     */
    @Override
    public void setOnVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Set by setOnVisibilityListener; it may be null, which ScrollChangedListener checks before
     * calling it.
     */
    VisibilityListener visibilityListener;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-rendering recomputes the size for the new screen, but leftOffset keeps its earlier
        // value because only rendering resets it. It is skipped once destroy or the close button
        // has cleared adData.
        if (adData != null) {
            renderAd(adData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug("BannerView,onDetachedFromWindow");
        // For the listener, detaching counts as the view closing.
        adListener.onViewClose();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.debug("onWindowVisibilityChanged:" + visibility);
        // Feeds isVisibility: any window state other than VISIBLE makes the banner count as
        // hidden.
        windowVisible = (visibility == View.VISIBLE);
    }
}
