package com.ak.torch.game.common.listeners;

/**
 * 横幅广告接口
 */
public interface BannerAdListener extends AdListener {
    /**
     * 广告展示回调
     */
    void onAdShow();

    /**
     * 点击回调
     */
    void onAdClick();

    /**
     * 广告关闭
     */
    void onAdClose();
}
