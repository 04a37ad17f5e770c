/*
 * Common base for the splash loaders. It fixes the loader type and turns each ad entity into a
 * splash object through the shared SplashAdHub, passing the source type through unchanged.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.model.AdSlot;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.splash.SplashAdHub;
import com.ak.torch.core.loader.BaseAdLoader;

public abstract class BaseSplashLoader extends BaseAdLoader {
    BaseSplashLoader(AdSlot adSlot) {
        super(adSlot);
    }

    @Override
    public final int getType() {
        return 7;
    }

    @Override
    public BridgeObject loadAd(AdInfo adEntity, int sourceType) {
        return SplashAdHub.getInstance().newSplashAd(adEntity, sourceType);
    }
}
