/*
 * Background task queued once at the end of onCreate that tells the video listener the ad is
 * shown, passing the page's root layout.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import com.ak.threadpool.kernel.PriorityRunnable;

final class AdShowTask extends PriorityRunnable {

    private VideoPageBridge bridge;

    AdShowTask(VideoPageBridge videoPageBridge, String name) {
        super(name, 99);
        bridge = videoPageBridge;
    }

    @Override
    public final void run() {
        bridge.videoListener.onAdShow(bridge.rootLayout);
    }
}
