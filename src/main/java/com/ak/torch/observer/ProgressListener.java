/*
 * Receives the current time and total time of each progress tick from
 * PlayerObserver.dispatchProgress.
 */
package com.ak.torch.observer;

public interface ProgressListener {

    void onProgressChanged(final int currentTime, final int totalTime);
}
