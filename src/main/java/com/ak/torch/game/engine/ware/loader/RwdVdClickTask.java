/*
 * Runnable that calls onAdClick on the proxy's listener field, which is read when the task runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class RwdVdClickTask implements Runnable {
    private RwdVdLoader.RwdVdAdListenerProxy proxy;

    RwdVdClickTask(RwdVdLoader.RwdVdAdListenerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void run() {
        this.proxy.listener.onAdClick();
    }
}
