/*
 * Callback for a preload's outcome: success, or failure with a code and message.
 */
package com.ak.torch.game.engine.ware.loader;

interface AdLoadCallback {
    void onLoadSuccess();

    void onLoadFailed(int errorCode, String errorMessage);
}
