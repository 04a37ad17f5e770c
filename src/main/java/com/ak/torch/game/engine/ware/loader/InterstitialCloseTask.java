/*
 * Runnable that sends an interstitial close to the callback's ad listener, which is looked up when
 * the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class InterstitialCloseTask implements Runnable {
    private InterstitialViewCallback callback;

    InterstitialCloseTask(InterstitialViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdClose();
    }
}
