package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task reporting progress as event 78002 with the key set and the progress value.
 */
final class ApkDownloadProgressTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;
    private int progress;

    ApkDownloadProgressTask(ApkCallBackProxy proxy, Set keys, int progress) {
        this.proxy = proxy;
        this.keys = keys;
        this.progress = progress;
    }

    @Override
    public final void run() {
        proxy.invoke(78002, keys, progress);
    }
}
