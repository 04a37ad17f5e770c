/*
 * Callback pair signalling ad load success, or failure with code and message.
 */
package com.ak.torch.game.common.listeners;

public interface AdViewListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(int errorCode, String msg);
}
