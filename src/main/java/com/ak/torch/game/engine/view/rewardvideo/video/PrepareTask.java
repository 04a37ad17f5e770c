package com.ak.torch.game.engine.view.rewardvideo.video;

import com.ak.threadpool.kernel.PriorityRunnable;

/**
 * Buffers the video on a background thread at priority 99. The result comes back through the
 * PlayerListener callbacks.
 */
final class PrepareTask extends PriorityRunnable {

    private VideoPageBridge bridge;

    PrepareTask(VideoPageBridge pageBridge, String name) {
        super(name, 99);
        bridge = pageBridge;
    }

    @Override
    public final void run() {
        bridge.videoPlayer.buffer();
    }
}
