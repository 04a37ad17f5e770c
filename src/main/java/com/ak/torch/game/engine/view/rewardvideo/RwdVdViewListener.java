/*
 * Reward video callbacks for show, click with its touch points, video progress, video changes and
 * closing of the view, on top of the inherited AdViewListener callbacks.
 */
package com.ak.torch.game.engine.view.rewardvideo;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.game.common.listeners.AdViewListener;

public interface RwdVdViewListener extends AdViewListener {
    void onAdShow(View view);

    void onAdClick(View view, Point downPoint, Point upPoint);

    void updateVideoProgress(int position);

    void onVideoChanged(int actionType, int videoPosition);

    void onViewClose();
}
