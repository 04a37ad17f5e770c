/*
 * Lazily created singleton with a static dispatch that ignores its arguments.
 */
package com.ak.torch.bridge;

/**
 * 应用调用中间类
 */
class AppBridge {

    private AppBridge() {
    }

    private static volatile AppBridge instance;

    /**
     * Double-checked locking on the volatile field creates exactly one instance, even when the
     * first calls are concurrent.
     */
    static AppBridge getInstance() {
        if (instance == null) {
            synchronized (AppBridge.class) {
                if (instance == null) {
                    instance = new AppBridge();
                }
            }
        }
        return instance;
    }

    /**
     * No code of this bridge is defined; every call returns null.
     */
    static Object dispatch(int type, Object... objects) {
        return null;
    }
}
