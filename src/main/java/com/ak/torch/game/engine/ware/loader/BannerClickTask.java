/*
 * Runnable that sends a banner click to the callback's ad listener, which is looked up when the
 * task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class BannerClickTask implements Runnable {
    private BannerViewCallback callback;

    BannerClickTask(BannerViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdClick();
    }
}
