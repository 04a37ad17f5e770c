package com.ak.torch.c.nativead;

import android.text.TextUtils;
import android.view.View;

import com.ak.torch.base.ad.LinkedImageSupport;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.core.loader.offline.OfflineScheduler;
import com.ak.torch.core.loader.offline.OfflineSchedulerRegistry;

import org.json.JSONObject;

public final class LinkedImageAd extends NativeVideoAd implements LinkedImageSupport {


    public LinkedImageAd(AdInfo adInfo, int renderType) {
        super(adInfo, renderType);
    }

    @Override
    public final boolean hasLinkedImage() {
        String linkedImgUrl = super.getJson().optString("linkedimg", "");
        return !TextUtils.isEmpty(linkedImgUrl);
    }

    @Override
    public final void onShown(View view) {
        if (super.adType == 2 && !clicked) {
            OfflineScheduler scheduler = OfflineSchedulerRegistry.getInstance()
                    .getScheduler(super.adData.getPlacement().getSpaceId());
            if (scheduler != null) {
                scheduler.runImmediately();
            }
        }
        super.onShown(view);
    }

    @Override
    public final JSONObject getJson() {
        return super.getJson();
    }
}
