/*
 * Runnable that sends a banner close to the callback's ad listener, which is looked up when the
 * task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class BannerCloseTask implements Runnable {
    private BannerViewCallback callback;

    BannerCloseTask(BannerViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdClose();
    }
}
