package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task that reports a canceled download as event 78005 with the key set.
 */
final class ApkDownloadCanceledTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;

    ApkDownloadCanceledTask(ApkCallBackProxy proxy, Set keys) {
        this.proxy = proxy;
        this.keys = keys;
    }

    @Override
    public final void run() {
        proxy.invoke(78005, keys);
    }
}
