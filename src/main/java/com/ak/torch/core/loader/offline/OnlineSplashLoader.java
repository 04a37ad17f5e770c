/*
 * Loads a splash ad from the network and keeps it only when it can be shown now. An ad dated for
 * another day is dropped. One with a remote video has that video queued through DownloadManager
 * and is dropped too. Results reach the caller through SplashLoadCallback, which can fall back to
 * an ad saved by an earlier success.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import com.ak.ad.model.AdSlot;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.loader.AdLoadListener;
import com.ak.base.log.Logger;
import com.ak.common.time.TimeUtil;

import java.util.List;

import org.json.JSONObject;

public final class OnlineSplashLoader extends BaseSplashLoader {
    public OnlineSplashLoader(AdSlot adSlot, AdLoadListener loadListener) {
        super(adSlot);
        setLoadCallback(new SplashLoadCallback(this, loadListener));
    }

    @Override
    public final BridgeObject loadAd(AdInfo adEntity, int sourceType) {
        BridgeObject content = super.loadAd(adEntity, sourceType);
        if (content != null) {
            NativeSplashAd bridge = (NativeSplashAd) content;
            String date = adEntity.getAdInfo().getValidDate();
            // An empty valid date is treated like today's date.
            if (TextUtils.isEmpty(date) || TimeUtil.formatNow("yyyy-MM-dd").equals(date)) {
                JSONObject creative = bridge.ad.getExtras();
                String videoUrl = creative.optString("video", "");
                if (videoUrl.equals("") || videoUrl.startsWith("file://")) {
                    Logger.debug("online splash return");
                    return content;
                }
                Logger.debug("online splash video downloading..");
                DownloadManager.getInstance().addTask(new DownloadRequest(videoUrl, DirUtils.getAdResDir(), "", ""), null);
            }
        }
        // Null is returned both when the hub yields nothing and when the ad is rejected above.
        return null;
    }

    @Override
    public final int getSourceType() {
        return 0;
    }

    @Override
    public final int getOrder() {
        return 2;
    }

    @Override
    public final boolean saveAds(List ads) {
        return true;
    }
}
