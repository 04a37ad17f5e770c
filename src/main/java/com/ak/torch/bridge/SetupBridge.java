/*
 * Lazily created singleton; double-checked locking on the volatile field yields one instance even
 * when the first calls race.
 */
package com.ak.torch.bridge;

/**
 * 初始化调用中间类
 */
class SetupBridge {

    private SetupBridge() {
    }

    private static volatile SetupBridge instance;

    static SetupBridge getInstance() {
        if (instance == null) {
            synchronized (SetupBridge.class) {
                if (instance == null) {
                    instance = new SetupBridge();
                }
            }
        }
        return instance;
    }
}
