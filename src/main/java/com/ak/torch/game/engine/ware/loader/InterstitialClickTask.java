/*
 * Runnable that sends an interstitial click to the callback's ad listener, which is looked up when
 * the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class InterstitialClickTask implements Runnable {
    private InterstitialViewCallback callback;

    InterstitialClickTask(InterstitialViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdClick();
    }
}
