/*
 * On every scroll in the view tree, compares the banner's current visibility with the value saved
 * last time.
 */
package com.ak.torch.game.engine.view.banner;

import android.view.ViewTreeObserver;

final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    private BannerViewImpl bannerView;

    ScrollChangedListener(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void onScrollChanged() {
        bannerView.isVisibleNow = bannerView.isVisibility();
        // The visibility listener hears changes in both directions, while onAdShow fires only on a
        // change from hidden to visible.
        if (bannerView.wasVisible != bannerView.isVisibleNow) {
            if (bannerView.visibilityListener != null) {
                bannerView.visibilityListener.visibilityChanged(bannerView.isVisibleNow);
            }
            if (!bannerView.wasVisible && bannerView.isVisibleNow) {
                bannerView.adListener.onAdShow(bannerView.switcher);
            }
        }
        bannerView.wasVisible = bannerView.isVisibleNow;
    }
}
