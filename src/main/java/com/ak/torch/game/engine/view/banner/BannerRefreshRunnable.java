package com.ak.torch.game.engine.view.banner;

final class BannerRefreshRunnable implements Runnable {

    private BannerViewImpl bannerView;

    BannerRefreshRunnable(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void run() {
        // Runs the banner's refresh step on whatever thread posts this runnable; it holds a strong
        // reference to the view until it runs.
        BannerViewImpl.access$2200(bannerView);
    }
}
