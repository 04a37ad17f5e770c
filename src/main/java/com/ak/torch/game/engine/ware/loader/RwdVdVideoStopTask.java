/*
 * Runnable that calls onAdVideoStop on the proxy's listener field, which is read when the task
 * runs.
 */
package com.ak.torch.game.engine.ware.loader;

final class RwdVdVideoStopTask implements Runnable {
    private RwdVdLoader.RwdVdAdListenerProxy proxy;


    RwdVdVideoStopTask(RwdVdLoader.RwdVdAdListenerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void run() {
        this.proxy.listener.onAdVideoStop();
    }
}
