/*
 * Runnable posted from onProgressChanged that makes the countdown view clickable, which enables
 * both the close tap and the back-key close.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

final class EnableCountDownTask implements Runnable {

    private VideoPageBridge bridge;

    EnableCountDownTask(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final void run() {
        bridge.countDownView.setClickable(true);
    }
}
