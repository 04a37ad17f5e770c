package com.ak.torch.base.player;

import android.view.View;

/**
 * 播放器接口定义
 *
 */
public interface PlayerControl {

    /**
     * 获取播放器视图
     *
     * @return 播放器视图
     */

    View getView();

    /**
     * 设置静音
     *
     * flag true-静音 false-非静音
     */

    void setMuted(boolean flag);

    /**
     * 开始播放
     */

    void play();

    /**
     * 暂停播放
     */

    void pause();

    /**
     * 停止播放
     */

    void stop();

    /**
     * 播放中
     *
     * 是否正在播放
     */

    boolean isPlaying();

    /**
     * 释放资源
     */

    void release();
}
