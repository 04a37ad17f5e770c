/*
 * Touch listener on the page root that stores down and up positions on the bridge for AdClickTask
 * and passes every event to the bridge's gesture detector. Its return value decides whether the
 * root's own click handling, and so BridgeClickListener, still runs.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

final class VideoTouchListener implements View.OnTouchListener {

    private VideoPageBridge bridge;

    VideoTouchListener(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bridge.downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            bridge.upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        return bridge.gestureDetector.onTouchEvent(event);
    }
}
