/*
 * Closes the page when the countdown view is tapped, which happens only while that view is
 * clickable.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private VideoPageBridge bridge;

    CloseClickListener(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final void onClick(View view) {
        bridge.close();
    }

}
