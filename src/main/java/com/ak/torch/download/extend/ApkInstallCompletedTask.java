package com.ak.torch.download.extend;

import java.util.Set;

/**
 * Posted task reporting an install as event 78008 with the key set and the package name.
 */
final class ApkInstallCompletedTask implements Runnable {

    private ApkCallBackProxy proxy;
    private Set keys;
    private String packageName;

    ApkInstallCompletedTask(ApkCallBackProxy proxy, Set keys, String packageName) {
        this.proxy = proxy;
        this.keys = keys;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        proxy.invoke(78008, keys, packageName);
    }
}
