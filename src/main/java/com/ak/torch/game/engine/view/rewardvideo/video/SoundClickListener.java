package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

/**
 * Flips the sound state, reading isPlaying from the player and passing the opposite value to both
 * the view and setMuted.
 */
final class SoundClickListener implements View.OnClickListener {

    private VideoPageBridge bridge;

    SoundClickListener(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final void onClick(View v) {
        boolean isPlaying = bridge.videoPlayer.isPlaying();
        bridge.soundView.setState(!isPlaying);
        bridge.videoPlayer.setMuted(!isPlaying);
    }

}
