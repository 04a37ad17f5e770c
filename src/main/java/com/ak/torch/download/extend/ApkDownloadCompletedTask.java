package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task that reports a finished download as event 78003 with the key set.
 */
final class ApkDownloadCompletedTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;

    ApkDownloadCompletedTask(ApkCallBackProxy proxy, Set keys) {
        this.proxy = proxy;
        this.keys = keys;
    }

    @Override
    public final void run() {
        proxy.invoke(78003, keys);
    }
}
