/*
 * Runnable that keeps a rewarded-video load failure's error code and message. When it runs, it
 * passes them to onAdLoadFailed on the proxy's listener field, which is read at that moment.
 */
package com.ak.torch.game.engine.ware.loader;

final class RwdVdLoadFailedTask implements Runnable {
    private RwdVdLoader.RwdVdAdListenerProxy proxy;
    private int errorCode;
    private String errorMessage;

    RwdVdLoadFailedTask(RwdVdLoader.RwdVdAdListenerProxy proxy, int errorCode, String errorMessage) {
        this.proxy = proxy;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        this.proxy.listener.onAdLoadFailed(errorCode, errorMessage);
    }
}
