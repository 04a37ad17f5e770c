/*
 * Lazily created singleton; double-checked locking on the volatile field yields one instance even
 * when the first calls race.
 */
package com.ak.torch.bridge;

/**
 * 上报调用中间类
 */
class ReportBridge {

    private ReportBridge() {
    }

    private static volatile ReportBridge instance;

    static ReportBridge getInstance() {
        if (instance == null) {
            synchronized (ReportBridge.class) {
                if (instance == null) {
                    instance = new ReportBridge();
                }
            }
        }
        return instance;
    }
}
