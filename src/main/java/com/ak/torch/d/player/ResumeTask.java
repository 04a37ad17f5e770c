/*
 * Background task behind MediaPlayerImpl.resume that acts only on a paused player. Under the
 * player's lock, it seeks back to savedPosition, and onSeekComplete restarts playback. The
 * continued event is sent after the lock is released.
 */
package com.ak.torch.d.player;

import com.ak.threadpool.kernel.PriorityRunnable;

final class ResumeTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    ResumeTask(MediaPlayerImpl player, String name) {
        super(name, 99);
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            int state = -1;
            synchronized (player) {
                switch (player.state) {
                    case 6: {
                        // The state becomes 4 only if the seek is accepted; a failed seek leaves
                        // the reset state 0, and no continued event is sent.
                        player.startFrom(player.savedPosition);
                        state = player.state;
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }

            switch (state) {
                case 4: {
                    player.listener.dispatchContinued(player.savedPosition);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
