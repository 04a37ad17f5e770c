/*
 * Playback commands a player answers, from buffering and play through sound, display surface and
 * release.
 */
package com.ak.torch.d.player;

import android.view.Surface;

public interface PlayerControl {
    void buffer();

    void play();

    void pause();

    void resume();

    void stop();

    void setSound(boolean sound);

    boolean isSoundEnabled();

    void setDisplay(Surface surface);

    void release();
}
