/*
 * Background task behind MediaPlayerImpl.buffer that starts preparation without auto-play, so
 * onPrepared reports prepared only. It is refused outside idle and stopped, including after an
 * error reset.
 */
package com.ak.torch.d.player;

import com.ak.base.log.Logger;
import com.ak.threadpool.kernel.PriorityRunnable;

final class PrepareTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    PrepareTask(MediaPlayerImpl player, String name) {
        super(name, 99);
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            switch (player.prepareAsync(false)) {
                case 2: {
                    Logger.log("Player callback loaded");
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
