/*
 * Runnable that sends an interstitial show event to the callback's ad listener, which is looked up
 * when the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class InterstitialShowTask implements Runnable {
    private InterstitialViewCallback callback;

    InterstitialShowTask(InterstitialViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdShow();
    }
}
