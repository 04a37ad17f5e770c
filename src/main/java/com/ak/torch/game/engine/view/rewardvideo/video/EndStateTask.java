/*
 * Switches the page's overlays between the playing state and the ended state when the posted task
 * runs.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

final class EndStateTask implements Runnable {

    private VideoPageBridge bridge;

    private boolean completed;

    EndStateTask(VideoPageBridge pageBridge, boolean completed) {
        bridge = pageBridge;
        this.completed = completed;
    }

    @Override
    public final void run() {
        // Ended: shows the finish panel, the cover image and the replay button, hides the sound
        // toggle, and turns the countdown into the clickable close control.
        if (completed) {
            bridge.soundView.setVisibility(View.GONE);
            bridge.finishView.setVisibility(View.VISIBLE);
            bridge.coverView.setVisibility(View.VISIBLE);
            bridge.replayView.setVisibility(View.VISIBLE);
            bridge.countDownView.refreshText("关闭");
            bridge.countDownView.setClickable(true);
        } else {
            bridge.soundView.setVisibility(View.VISIBLE);
            bridge.finishView.setVisibility(View.GONE);
            bridge.coverView.setVisibility(View.GONE);
            bridge.replayView.setVisibility(View.GONE);
        }
    }
}
