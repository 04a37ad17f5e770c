package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task that reports a resumed download as event 78007 with the key set.
 */
final class ApkDownloadContinuedTask implements Runnable{

    private ApkCallBackProxy proxy;
    private Set keys;

    ApkDownloadContinuedTask(ApkCallBackProxy proxy, Set keys) {
        this.proxy = proxy;
        this.keys = keys;
    }

    @Override
    public final void run() {
        proxy.invoke(78007, keys);
    }
}
