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
     * 设置声音
     *
     * sound true-有声音 false-静音
     */

    void setSound(boolean sound);

    /**
     * 缓冲视频
     */

    void buffer();

    /**
     * 开始播放
     */

    void play();

    /**
     * 停止播放
     */

    void stop();

    /**
     * 声音是否开启
     */

    boolean isSoundEnabled();

    /**
     * 释放资源
     */

    void release();
}
