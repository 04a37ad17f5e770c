/*
 * Receives the argument of PlayerObserver.dispatchStopped unchanged, as currentTime.
 */
package com.ak.torch.observer;

public interface StoppedListener {

    void onStopped(int currentTime);
}
