package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task that reports a paused download as event 78006 with the key set.
 */
final class ApkDownloadPausedTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;

    ApkDownloadPausedTask(ApkCallBackProxy proxy, Set keys) {
        this.proxy = proxy;
        this.keys = keys;
    }

    @Override
    public final void run() {
        proxy.invoke(78006, keys);
    }
}
