/*
 * Interstitial callbacks for show, click with its touch points, and close, on top of the inherited
 * AdViewListener callbacks.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.game.common.listeners.AdViewListener;

public interface InterstitialViewListener extends AdViewListener {
    void onAdShow(View view);

    void onAdClick(View view, Point downPoint, Point upPoint);

    void onAdClose();
}
