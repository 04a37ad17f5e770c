package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

/**
 * On the replay button, this handler only calls play on the player.
 */
final class ReplayClickListener implements View.OnClickListener {

    private VideoPageBridge bridge;

    ReplayClickListener(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final void onClick(View v) {
        if (bridge.videoPlayer != null) {
            bridge.videoPlayer.play();
        }
    }

}
