/*
 * Wires the banner's close, touch, click and layout listeners, and is posted from the constructor
 * so it runs after the view is built. The touch listener stores coordinates before a click is
 * dispatched, because the click only fires during the up event's normal handling.
 */
package com.ak.torch.game.engine.view.banner;

import android.view.ViewTreeObserver;

final class InitRunnable implements Runnable {
    private BannerViewImpl bannerView;

    InitRunnable(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * 视图初始化：设置关闭、触摸、点击及布局监听
     */
    @Override
    public final void run() {
        bannerView.closeView.setOnClickListener(new CloseClickListener(bannerView));
        //获得坐标
        bannerView.switcher.setOnTouchListener(new TouchListener(bannerView));
        //监听点击回调
        bannerView.switcher.setOnClickListener(new AdClickListener(bannerView));
        //布局开始监听
        ViewTreeObserver viewTreeObserver = bannerView.getViewTreeObserver();
        // The global layout listener defers scroll tracking until the first layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(new GlobalLayoutListener(bannerView));
    }
}
