/*
 * Serves a splash ad request from the offline cache as soon as the dispatcher is constructed,
 * reporting through the given listener. With no connection it fails with code 11020002, and a
 * cache hit is delivered as a one-element list. On a miss, mode 0 falls back to an online load and
 * mode 1 reports the query's failure code and message.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.model.AdSlot;
import com.ak.device.NetworkInfo;
import com.ak.torch.core.loader.AdLoadListener;
import com.ak.common.ActionResult;
import com.ak.common.ResultCode;

import java.util.ArrayList;

public final class OfflineLoadDispatcher {
    private int mode;
    private AdLoadListener listener;
    private AdSlot request;

    public OfflineLoadDispatcher(AdSlot request, int mode, AdLoadListener listener) {
        this.mode = mode;
        this.listener = listener;
        this.request = request;

        if (NetworkInfo.isConnected()) {
            ActionResult result = OfflineAdLoader.queryOfflineAds(this.request.getKey());
            if (result.status == ResultCode.SUCCESS) {
                ArrayList ads = new ArrayList();
                ads.add(result.data);
                listener.onAdLoaded(ads);
            } else {
                // Any other mode value leaves the listener uncalled on a miss.
                switch (this.mode) {
                    case 0:
                        new OnlineSplashLoader(this.request, listener).load();
                        break;
                    case 1:
                        listener.onAdFailed(result.code, result.message);
                        break;
                }
            }
        } else {
            listener.onAdFailed(11020002, "network not connected");
        }
    }
}
