/*
 * Passes a banner image click to the listener with the down and up points TouchListener last
 * stored; either point is null until a touch has been seen.
 */
package com.ak.torch.game.engine.view.banner;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
    private BannerViewImpl bannerView;

    AdClickListener(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void onClick(View v) {
        bannerView.adListener.onAdClick(v, bannerView.downPoint, bannerView.upPoint);
    }
}
