/*
 * Wraps a RewardedPlayer view behind the PlayerControl interface and forwards each control call to
 * it. Once release has run, the player reference is null, so every later call does nothing,
 * getView returns null and isSoundEnabled reports false.
 */
package com.ak.torch.player;

import android.app.Activity;
import android.view.View;

import com.ak.torch.base.player.PlayerControl;
import com.ak.torch.base.player.PlayerListener;
import com.ak.torch.reward.RewardedPlayer;
import com.ak.torch.player.view.BasePlayer;

/**
 * 视频播放控制器，负责播放控制和状态及事件的分发通知
 */
public final class VideoComponent implements PlayerControl {
    /**
     * 播放器视图对象
     */
    private BasePlayer player = null;

    public VideoComponent(Activity activity, String source,
                          int videoWidth, int videoHeight, PlayerListener playerListener) {
        player = new RewardedPlayer(activity, source, videoWidth, videoHeight, playerListener);
    }

    @Override
    public final View getView() {
        return player;
    }

    @Override
    public final void buffer() {
        if (null != player) {
            player.buffer();
        }
    }

    @Override
    public final void play() {
        if (null != player) {
            player.play();
        }
    }

    @Override
    public final void stop() {
        if (null != player) {
            player.stop();
        }
    }

    @Override
    public final void setSound(boolean sound) {
        if (null != player) {
            player.setSound(sound);
        }
    }

    @Override
    public final boolean isSoundEnabled() {
        return null == player ? false : player.isSoundEnabled();
    }

    /**
     * Nulling the reference after release turns later calls into no-ops instead of calls on a
     * released player.
     */
    @Override
    public final void release() {
        if (null != player) {
            player.release();
            player = null;
        }
    }
}
