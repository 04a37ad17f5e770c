/*
 * Native ad variant that counts as ready only when its extras hold a non-empty "linkedimg" value.
 * For ad type 2, it also runs its space's offline scheduler immediately when a still-unshown ad is
 * attached.
 */
package com.ak.torch.c.nativead;

import android.text.TextUtils;
import android.view.View;

import com.ak.torch.base.action.Availability;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.core.loader.offline.OfflineScheduler;
import com.ak.torch.core.loader.offline.OfflineSchedulerRegistry;

import org.json.JSONObject;

public final class LinkedImageAd extends NativeVideoAd implements Availability {


    public LinkedImageAd(AdInfo adInfo, int renderType) {
        super(adInfo, renderType);
    }

    @Override
    public final boolean isReady() {
        String linkedImgUrl = super.getExtras().optString("linkedimg", "");
        return !TextUtils.isEmpty(linkedImgUrl);
    }

    @Override
    public final void attachView(View view) {
        // shown is read before super.attachView runs, so it reflects the state before this attach.
        // A space id with no registered scheduler is skipped.
        if (super.adType == 2 && !shown) {
            OfflineScheduler scheduler = OfflineSchedulerRegistry.getInstance()
                    .getScheduler(super.adData.getTorchInfo().getTorchSpaceId());
            if (scheduler != null) {
                scheduler.runImmediately();
            }
        }
        super.attachView(view);
    }

    @Override
    public final JSONObject getExtras() {
        return super.getExtras();
    }
}
