package com.ak.torch.game.common.listeners;

/**
 * 激励视频广告接口
 */
public interface RwdVdAdListener extends AdListener {
    /**
     * 广告关闭事件
     */
    void onAdClose();

    /**
     * 播放开始
     */
    void onAdVideoPlay();

    /**
     * 播放停止
     */
    void onAdVideoStop();

    /**
     * 点击事件
     */
    void onAdClick();
}
