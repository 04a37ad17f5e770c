/*
 * Forwards banner events to an optional listener and drops each event while the listener is null.
 * Show events pass only after a load has succeeded and before any later load failure, because the
 * load success and failure callbacks set the flag that onAdShow checks.
 */
package com.ak.torch.game.engine.view.banner;

import android.graphics.Point;
import android.view.View;

final class BannerListenerProxy implements BannerViewListener {

    BannerViewListener listener;
    /**
     * Set true by onAdLoadSuccess and false by onAdLoadFailed, and it starts false, so a show
     * reported before any successful load is dropped.
     */
    private boolean adShown = false;

    @Override
    public final void onAdShow(View view) {
        if (listener != null && adShown) {
            listener.onAdShow(view);
        }
    }

    @Override
    public final void onAdClick(View view, Point downPoint, Point upPoint) {
        if (listener != null) {
            listener.onAdClick(view, downPoint, upPoint);
        }
    }

    @Override
    public final void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public final void onViewClose() {
        if (listener != null) {
            listener.onViewClose();
        }
    }

    @Override
    public final void onAdLoadSuccess() {
        adShown = true;
        if (listener != null) {
            listener.onAdLoadSuccess();
        }
    }

    @Override
    public final void onAdLoadFailed(int code, String messsage) {
        adShown = false;
        if (listener != null) {
            listener.onAdLoadFailed(code, messsage);
        }
    }
}
