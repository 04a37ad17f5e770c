/*
 * Runnable that reports a banner load success to the callback's ad listener, which is looked up
 * when the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class BannerLoadSuccessTask implements Runnable {
    private BannerViewCallback callback;

    BannerLoadSuccessTask(BannerViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdLoadSuccess();
    }
}
