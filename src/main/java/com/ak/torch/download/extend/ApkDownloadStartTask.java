package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task that reports a download start as event 78001 with the key set.
 */
final class ApkDownloadStartTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;

    ApkDownloadStartTask(ApkCallBackProxy proxy, Set keys) {
        this.proxy = proxy;
        this.keys = keys;
    }

    @Override
    public final void run() {
        proxy.invoke(78001, keys);
    }
}
