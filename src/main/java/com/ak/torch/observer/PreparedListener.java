/*
 * Receives the duration from dispatchPrepared as totalTime, plus the video width and height.
 */
package com.ak.torch.observer;

public interface PreparedListener {

    void onPrepared(final int totalTime, final int width, final int height);
}
