/*
 * Passes online splash load results to the caller's AdLoadListener. On success it forwards the
 * list, stores the first ad's key in the torch_config preferences under splash_cache1 and
 * registers the entity in AdRegistry. When a platform fails, it looks up the ad stored for that
 * platform and delivers it instead, provided the ad is unexpired and the loader accepts it.
 */
package com.ak.torch.core.loader.offline;

import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.loader.AdLoadListener;
import com.ak.torch.core.loader.LoadResultListener;
import com.ak.common.AppContext;

import java.util.ArrayList;
import java.util.List;

final class SplashLoadCallback implements LoadResultListener {
    private OnlineSplashLoader loader;
    private AdLoadListener listener;

    SplashLoadCallback(OnlineSplashLoader onlineSplashLoader, AdLoadListener loadListener) {
        this.loader = onlineSplashLoader;
        this.listener = loadListener;
    }

    @Override
    public final void onAdLoadSuccess(List results) {
        listener.onAdLoaded(results);
        // Only the first result is stored and registered.
        AdInfo adEntity = ((NativeSplashAd) results.get(0)).ad.getAdItem();
        AppContext.getSharedPreferences("torch_config")
                .edit()
                .putString("splash_cache1",
                        adEntity.getAdInfo().getKey()).apply();
        AdRegistry.register(adEntity);
    }

    @Override
    public final boolean onPlLoadFailed(int platform, int error, String message) {
        String offlineImpId = AppContext.getSharedPreferences("torch_config")
                .getString("splash_cache" + platform, "");
        AdInfo adEntity = AdRegistry.get(offlineImpId);
        AdInfo adToLoad = null;
        if (adEntity != null && !adEntity.getAdInfo().isExpired()) {
            adToLoad = adEntity;
        }
        if (adToLoad != null) {
            // loadAd still applies its date and video checks, so the fallback can be rejected.
            BridgeObject content = loader.loadAd(adToLoad, 1);
            if (content != null) {
                List ads = new ArrayList();
                ads.add(content);
                listener.onAdLoaded(ads);
                // Returns false after delivering a fallback ad, and true when none could be
                // served.
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onAdLoadFailed(int code, String message) {
        listener.onAdFailed(code, message);
    }
}
