/*
 * Wraps a MediaPlayerImpl that is built on the first PlayerControl call, from the host's media
 * info and playback observer. Each command runs createPlayer and then forwards to the wrapped
 * player. If the host has no media info, no player is built and commands are dropped. release
 * destroys a built player but keeps the field, so later calls reach the destroyed player, which
 * ignores commands.
 */
package com.ak.torch.d.player;

import android.view.Surface;

import com.ak.torch.player.FileConstants;
import com.ak.torch.d.host.PlayerHost;
import com.ak.torch.player.component.PlayerParams;

public final class LazyPlayer implements PlayerControl {

    private PlayerHost host = null;
    private MediaPlayerImpl player = null;

    public LazyPlayer(PlayerHost host) {
        this.host = host;
    }

    @Override
    public final void buffer() {
        createPlayer();
        if (player != null) {
            player.buffer();
        }
    }

    @Override
    public final void play() {
        createPlayer();
        if (player != null) {
            player.play();
        }
    }

    @Override
    public final void pause() {
        createPlayer();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public final void resume() {
        createPlayer();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public final void stop() {
        createPlayer();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public final void setSound(boolean sound) {
        createPlayer();
        if (player != null) {
            player.setSound(sound);
        }
    }

    /**
     * This query builds the player too, so it can create one on its own; it returns false while no
     * media info exists.
     */
    @Override
    public final boolean isSoundEnabled() {
        createPlayer();
        return player == null ? false : player.isSoundEnabled();
    }

    @Override
    public final void setDisplay(Surface surface) {
        createPlayer();
        if (player != null) {
            player.setDisplay(surface);
        }
    }

    /**
     * Double-checked creation: the outer test skips the lock once a player exists, and the check
     * under the lock keeps a thread that waited from building a second one. getMediaInfo is read
     * only here.
     */
    private void createPlayer() {
        if (player == null) {
            synchronized (this) {
                if (player == null) {
                    PlayerParams params = host.getMediaInfo();
                    if (params != null) {
                        String source = params.getSource();
                        // A source that starts with FileConstants.filePrefix becomes the text
                        // after the prefix; other sources pass unchanged.
                        if (source.startsWith(FileConstants.filePrefix)) {
                            source = source.substring(FileConstants.filePrefix.length(), source.length());
                        }
                        player = new MediaPlayerImpl(host.getPlaybackListener(), source);
                    }
                }
            }
        }
    }

    /**
     * Does not build a player just to destroy it.
     */
    @Override
    public final void release() {
        if (player != null) {
            player.destroy();
        }
    }
}
