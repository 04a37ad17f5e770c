package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

/**
 * Flips the sound state, reading isSoundEnabled from the player and passing the opposite value to
 * both the view and setSound.
 */
final class SoundClickListener implements View.OnClickListener {

    private VideoPageBridge bridge;

    SoundClickListener(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final void onClick(View v) {
        boolean soundEnabled = bridge.videoPlayer.isSoundEnabled();
        bridge.soundView.setState(!soundEnabled);
        bridge.videoPlayer.setSound(!soundEnabled);
    }

}
