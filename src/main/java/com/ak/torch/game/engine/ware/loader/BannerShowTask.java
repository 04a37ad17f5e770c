/*
 * Runnable that sends a banner show event to the callback's ad listener, which is looked up when
 * the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class BannerShowTask implements Runnable {
    private BannerViewCallback callback;

    BannerShowTask(BannerViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdShow();
    }
}
