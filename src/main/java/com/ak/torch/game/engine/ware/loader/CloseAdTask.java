/*
 * Runnable that the rewarded video listener proxy posts on view close; when run it calls onAdClose
 * on the proxy's listener.
 */
package com.ak.torch.game.engine.ware.loader;

final class CloseAdTask implements Runnable {

    private RwdVdLoader.RwdVdAdListenerProxy proxy;

    CloseAdTask(RwdVdLoader.RwdVdAdListenerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void run() {
        proxy.listener.onAdClose();
    }
}
