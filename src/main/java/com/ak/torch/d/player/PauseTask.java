/*
 * Background task behind MediaPlayerImpl.pause. Under the player's lock, it cancels a pending
 * auto-start while preparing, or pauses a playing player. The paused event is sent after the lock
 * is released, and other states are left untouched.
 */
package com.ak.torch.d.player;

import android.util.Log;

import com.ak.base.log.Logger;
import com.ak.threadpool.kernel.PriorityRunnable;

final class PauseTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    PauseTask(MediaPlayerImpl player, String name) {
        super(name, 99);
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            int state = -1;
            synchronized (player) {
                switch (player.state) {
                    // Preparation continues; only the start after onPrepared is dropped, and no
                    // paused event is sent.
                    case 2: {
                        player.playWhenPrepared = false;
                        break;
                    }

                    case 4: {
                        try {
                            player.mediaPlayer.pause();
                            Logger.log("PlayerImp paused");

                            // The position is read after pausing so resume restarts exactly there.
                            player.savedPosition = player.mediaPlayer.getCurrentPosition();
                        } catch (Throwable e) {
                            player.handleError(Log.getStackTraceString(e));
                            // handleError has already reported the failure; the local state stays
                            // -1, so no paused event follows.
                            break;
                        }

                        player.cancelProgress();
                        player.state = 6;
                        state = player.state;
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }

            switch (state) {
                case 6: {
                    player.listener.dispatchPaused(player.savedPosition);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
