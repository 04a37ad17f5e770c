/*
 * Background task behind MediaPlayerImpl.setSound that records the flag isSoundEnabled returns and
 * sets both channel volumes to 1.0 or 0. A failing volume call goes through handleError, which
 * resets the player; the flag keeps the requested value.
 */
package com.ak.torch.d.player;

import android.util.Log;

import com.ak.base.log.Logger;
import com.ak.threadpool.kernel.PriorityRunnable;

final class SetSoundTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    private boolean sound;

    SetSoundTask(MediaPlayerImpl player, String name, boolean sound) {
        super(name, 99);
        this.player = player;
        this.sound = sound;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            synchronized (player) {
                player.soundEnabled = sound;
                float volume = sound ? 1.0f : 0f;

                synchronized (player) {
                    try {
                        player.mediaPlayer.setVolume(volume, volume);
                        Logger.log("PlayerImp set volume");
                    } catch (Throwable e) {
                        player.handleError(Log.getStackTraceString(e));
                    }
                }
            }
        }
    }
}
