/*
 * Receives the argument of PlayerObserver.dispatchContinued unchanged; RewardedPlayer relays it to
 * playerListener.
 */
package com.ak.torch.observer;

public interface ContinuedListener {

    void onContinued(int time);
}
