/*
 * Runnable that keeps a banner load failure's error code and message. When it runs, it passes them
 * to the callback's ad listener, which is looked up at that moment rather than when the task is
 * built.
 */
package com.ak.torch.game.engine.ware.loader;

final class BannerLoadFailedTask implements Runnable {
    private BannerViewCallback callback;
    private int errorCode;
    private String errorMessage;

    BannerLoadFailedTask(BannerViewCallback callback, int errorCode, String errorMessage) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        callback.getAdListener().onAdLoadFailed(errorCode, errorMessage);
    }
}
