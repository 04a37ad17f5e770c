/*
 * Turns a numeric call code and untyped arguments into an SDK ad object; the static dispatch needs
 * no instance.
 */
package com.ak.torch.bridge;

import com.ak.torch.base.config.AdInfo;
import com.ak.torch.c.nativead.NativeVideoAd;
import com.ak.torch.core.ad.NativeAd;

/**
 * 广告对象调用中间类
 */
class AdBridge {

    private AdBridge() {
    }

    private static volatile AdBridge instance;

    static AdBridge getInstance() {
        if (instance == null) {
            synchronized (AdBridge.class) {
                if (instance == null) {
                    instance = new AdBridge();
                }
            }
        }
        return instance;
    }

    /**
     * 102003 wraps {AdInfo, Integer code} as a native ad; other codes return null.
     */
    static Object dispatch(int type, Object... objects) {
        Object value = null;
        switch (type) {
            case 102003:
                // objects[0] must be an AdInfo and objects[1] an Integer, or the cast throws
                // ClassCastException; fewer than two arguments throw
                // ArrayIndexOutOfBoundsException.
                value = new NativeAd(new NativeVideoAd((AdInfo) objects[0], (Integer) objects[1]));
                break;
            default:
                break;
        }
        return value;
    }
}
