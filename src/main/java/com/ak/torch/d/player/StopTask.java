/*
 * Background task behind MediaPlayerImpl.stop. Under the player's lock, it cancels a pending
 * auto-start while preparing, or stops a playing or paused player, ends progress ticks and moves
 * to state 7. The stopped event is sent after the lock is released.
 */
package com.ak.torch.d.player;

import android.util.Log;

import com.ak.base.log.Logger;
import com.ak.threadpool.kernel.PriorityRunnable;

final class StopTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    StopTask(MediaPlayerImpl player, String name) {
        super(name, 99);
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            int state = -1;
            synchronized (player) {
                switch (player.state) {
                    // No stopped event here; preparation completes and reports prepared only.
                    case 2: {
                        player.playWhenPrepared = false;
                        break;
                    }
                    case 4:
                    case 6: {
                        try {
                            player.mediaPlayer.stop();
                            Logger.log("PlayerImp stopped");

                            // The position is read after stop; state 7 lets a later buffer or play
                            // prepare the same source again.
                            player.savedPosition = player.mediaPlayer.getCurrentPosition();
                        } catch (Throwable e) {
                            // The error is already reported, and the local state stays -1, so no
                            // stopped event is sent.
                            player.handleError(Log.getStackTraceString(e));

                            break;
                        }

                        player.cancelProgress();
                        player.state = 7;
                        state = player.state;
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }

            switch (state) {
                case 7: {
                    player.listener.dispatchStopped(player.savedPosition);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
