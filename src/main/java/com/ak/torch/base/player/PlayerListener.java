package com.ak.torch.base.player;

/**
 * 播放器监听
 */
public interface PlayerListener {

    /** 播放准备好 */
    void onPrepared(int totalSeconds);

    /** 错误 */
    void onError(int errorCode, String errorMsg);

    /** 播放进度更新 */
    void onProgressChanged(int currentSeconds, int totalSeconds);

    /** 播放完成 */
    void onCompleted(int totalSeconds);

    /** 播放中 */
    void onPlayed();

    /** 播放暂停 */
    void onPaused(int currentSeconds);

    /** 恢复播放 */
    void onContinued(int currentSeconds);

    /** 播放停止 */
    void onStopped(int currentSeconds);
}
