package com.ak.torch.game.common.listeners;

/**
 * 广告请求接口
 */
public interface AdListener {
    /**
     * ad请求成功
     */
    void onAdLoadSuccess();

    /**
     * ad请求失败
     */
    void onAdLoadFailed(int errorCode, String msg);
}
