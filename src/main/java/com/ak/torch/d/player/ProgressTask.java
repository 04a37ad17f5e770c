/*
 * Timer tick scheduled by startFrom that reads the current position and reports it with the
 * duration only when it differs from the last one. A failed read counts as position 0.
 */
package com.ak.torch.d.player;

import java.util.TimerTask;

final class ProgressTask extends TimerTask {

    private MediaPlayerImpl player;

    ProgressTask(MediaPlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void run() {
        int progress = 0;
        try {
            progress = player.mediaPlayer.getCurrentPosition();
        } catch (Throwable e) {

        }

        if (player.lastPosition != progress) {
            player.listener.dispatchProgress(progress, player.duration);
            player.savedPosition = player.lastPosition = progress;
        }
    }
}
