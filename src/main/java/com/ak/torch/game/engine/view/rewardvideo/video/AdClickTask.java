/*
 * Reports an ad click to the video listener on a background thread. It passes the clicked view and
 * the down and up points that VideoTouchListener last stored on the bridge, read when the task
 * runs.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

import com.ak.threadpool.kernel.PriorityRunnable;

final class AdClickTask extends PriorityRunnable {

    private BridgeClickListener listener;

    private View view;

    AdClickTask(BridgeClickListener listener, String name, View view) {
        super(name, 99);
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void run() {
        listener.bridge.videoListener.onAdClick(
                view,
                listener.bridge.downPoint,
                listener.bridge.upPoint
        );
    }
}
