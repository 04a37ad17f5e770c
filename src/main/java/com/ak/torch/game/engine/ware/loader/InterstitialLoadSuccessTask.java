/*
 * Runnable that reports an interstitial load success to the callback's ad listener, which is
 * looked up when the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class InterstitialLoadSuccessTask implements Runnable {
    private InterstitialViewCallback callback;

    InterstitialLoadSuccessTask(InterstitialViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdLoadSuccess();
    }
}
