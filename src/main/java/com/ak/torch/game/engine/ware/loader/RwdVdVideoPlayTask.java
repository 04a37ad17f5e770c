/*
 * Runnable that calls onAdVideoPlay on the proxy's listener field, which is read when the task
 * runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class RwdVdVideoPlayTask implements Runnable {
    private RwdVdLoader.RwdVdAdListenerProxy proxy;

    RwdVdVideoPlayTask(RwdVdLoader.RwdVdAdListenerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void run() {
        this.proxy.listener.onAdVideoPlay();
    }
}
