package com.ak.torch.core.splash;

import com.ak.torch.base.actbirdge.AbstractActivityBridge;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.bridge.CoreBridge;
import com.ak.torch.c.nativead.LinkedImageAd;
import com.ak.torch.cache.CacheAd;
import com.ak.torch.common.bridge.ActivityBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.landing.LandingPageBridge;

import org.json.JSONObject;

/**
 * Splash ads and page bridges; its static invoke hands a code to CoreBridge.
 */
public final class SplashAdHub {

    private static final BridgeObject BRIDGE = new CoreBridge();

    private static volatile SplashAdHub instance;

    private SplashAdHub() {
    }

    public static SplashAdHub getInstance() {
        if (instance == null) {
            synchronized (SplashAdHub.class) {
                if (instance == null) {
                    instance = new SplashAdHub();
                }
            }
        }
        return instance;
    }

    public static Object invoke(int code, Object... args) {
        return BRIDGE.invoke(code, args);
    }

    /**
     * args[0] is the page type of the TorchActivity intent: 1 is the landing page.
     */
    public static ActivityBridge getActivityBridge(Object[] args) {
        if (((Integer) args[0]) == 1) {
            return new LandingPageBridge();
        }
        return getInstance().getDefaultBridge(args);
    }

    /**
     * A bridge whose every hook does nothing.
     */
    public ActivityBridge getDefaultBridge(Object[] args) {
        return new AbstractActivityBridge();
    }

    /**
     * @param code the ad's source code (2 is an offline copy)
     */
    public BridgeObject newSplashAd(AdInfo info, int code) {
        return new NativeSplashAd(new LinkedImageAd(info, code));
    }

    public AdInfo createAdEntity(int type, JSONObject json) {
        return new CacheAd(json);
    }
}
