/*
 * Runnable posted from onProgressChanged that makes the countdown view unclickable, which blocks
 * both the close tap and the back-key close.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

final class CountDownDisableTask implements Runnable {

    private VideoPageBridge bridge;

    CountDownDisableTask(VideoPageBridge pageBridge) {
        bridge = pageBridge;
    }

    @Override
    public final void run() {
        bridge.countDownView.setClickable(false);
    }
}
