/*
 * Deferred call to BannerViewImpl.addToParentView, so that whoever posts this runnable picks the
 * thread and the moment the banner is attached.
 */
package com.ak.torch.game.engine.view.banner;

final class AddToParentRunnable implements Runnable {

    private BannerViewImpl bannerView;

    AddToParentRunnable(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void run() {
        // Attaches the banner container to its parent on the thread this runnable is posted to; it
        // holds a strong reference to the view until it runs.
        bannerView.addToParentView();
    }
}
