/*
 * Background task behind MediaPlayerImpl.play that runs startPlayback and reports by result. A
 * result of 2 means preparation began, and onPrepared will report the play. A result of 4 clears
 * the completion flag and reports played at seekTarget.
 */
package com.ak.torch.d.player;

import com.ak.base.log.Logger;
import com.ak.threadpool.kernel.PriorityRunnable;

final class PlayTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    PlayTask(MediaPlayerImpl player, String name) {
        super(name, 99);
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            switch (player.startPlayback()) {
                case 2: {
                    Logger.log("Player callback loaded");
                    break;
                }

                case 4: {
                    player.completed = false;
                    player.listener.dispatchPlayed(player.seekTarget);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
