package com.ak.torch.core.loader.offline;

import com.ak.ad.model.AdSlot;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.splash.SplashAdHub;
import com.ak.torch.core.loader.BaseAdLoader;

/**
 * Shared splash base; type 7 is reported for every subclass.
 */
public abstract class BaseSplashLoader extends BaseAdLoader {
    BaseSplashLoader(AdSlot adSlot) {
        super(adSlot);
    }

    /**
     * The byte and char tags only pick different super constructors; the public byte one reaches
     * super(0, adSlot, null).
     */
    public BaseSplashLoader(AdSlot adSlot, byte none) {
        this(adSlot, '\0');
    }

    private BaseSplashLoader(AdSlot adSlot, char none) {
        super(0, adSlot, null);
    }

    @Override
    public final int getType() {
        return 7;
    }

    @Override
    public BridgeObject loadAd(AdInfo adEntity, int limitBindCode) {
        return SplashAdHub.getInstance().newSplashAd(adEntity, limitBindCode);
    }
}
