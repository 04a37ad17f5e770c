/*
 * Registers the banner's scroll listener on the first global layout, once the view tree is in
 * place.
 */
package com.ak.torch.game.engine.view.banner;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private BannerViewImpl bannerView;

    GlobalLayoutListener(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void onGlobalLayout() {
        // The flag stops later layouts from adding the same listener again.
        if (!bannerView.globalLayoutDone) {
            bannerView.globalLayoutDone = true;
            bannerView.getViewTreeObserver().addOnScrollChangedListener(bannerView.scrollListener);
        }
    }
}
