/*
 * Receives the argument of PlayerObserver.dispatchPaused unchanged, as currentTime.
 */
package com.ak.torch.observer;

public interface PausedListener {

    void onPaused(int currentTime);
}
