/*
 * Null-safe relay for interstitial events: each callback goes to the listener field when one is
 * set and is dropped otherwise. Unlike the banner proxy it keeps no state, so show events pass
 * whatever the load results were.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.graphics.Point;
import android.view.View;

final class InterstitialListenerProxy implements InterstitialViewListener {

    /**
     * Assigned directly by InterstitialViewImpl.setAdListener, and later events go to whatever
     * value it holds at that moment.
     */
    InterstitialViewListener listener;

    @Override
    public final void onAdShow(View view) {
        if (listener != null) {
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
    public final void onAdLoadSuccess() {
        if (listener != null) {
            listener.onAdLoadSuccess();
        }
    }

    @Override
    public final void onAdLoadFailed(int code, String messsage) {
        if (listener != null) {
            listener.onAdLoadFailed(code, messsage);
        }
    }
}
