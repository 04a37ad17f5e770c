/*
 * Callbacks a banner reports beyond AdViewListener: clicks with their touch points, being shown,
 * and closing.
 */
package com.ak.torch.game.engine.view.banner;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.game.common.listeners.AdViewListener;

public interface BannerViewListener extends AdViewListener {
    void onAdClick(View view, Point downPoint, Point upPoint);
    void onAdShow(View view);
    void onAdClose();
    void onViewClose();
}
