/*
 * Receives the totalTime argument of PlayerObserver.dispatchCompleted, passed through unchanged.
 */
package com.ak.torch.observer;

public interface CompletedListener {

    void onCompleted(int totalTime);
}
