/*
 * Click handler on the page root that hands each click to the background executor as an
 * AdClickTask, so the listener callback runs off the calling thread.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

import com.ak.threadpool.DefaultExecutorManager;

final class BridgeClickListener implements View.OnClickListener {

    final VideoPageBridge bridge;

    BridgeClickListener(VideoPageBridge videoPageBridge) {
        bridge = videoPageBridge;
    }

    @Override
    public final void onClick(View v) {
        DefaultExecutorManager.getInstance().forBackground(
                new AdClickTask(this, "ad_click", v)
        );
    }

}
