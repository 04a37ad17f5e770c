package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task that reports a failed download as event 78004 with the key set.
 */
final class ApkDownloadFailedTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;

    ApkDownloadFailedTask(ApkCallBackProxy proxy, Set keys) {
        this.proxy = proxy;
        this.keys = keys;
    }

    @Override
    public final void run() {
        proxy.invoke(78004, keys);
    }
}
