/*
 * Background task behind MediaPlayerImpl.setDisplay that passes the surface, possibly null, to
 * MediaPlayer.setSurface without taking the player's lock. A failure goes through handleError,
 * which resets the player.
 */
package com.ak.torch.d.player;

import android.util.Log;
import android.view.Surface;

import com.ak.base.log.Logger;
import com.ak.threadpool.kernel.PriorityRunnable;

final class SetSurfaceTask extends PriorityRunnable {

    private MediaPlayerImpl player;

    private Surface surface;

    SetSurfaceTask(MediaPlayerImpl player, String name, Surface surface) {
        super(name, 99);
        this.player = player;
        this.surface = surface;
    }

    @Override
    public final void run() {
        if (!player.destroyed) {
            try {
                player.mediaPlayer.setSurface(surface);
                Logger.log("PlayerImp set surface");
            } catch (Throwable e) {
                player.handleError(Log.getStackTraceString(e));
            }
        }
    }
}
