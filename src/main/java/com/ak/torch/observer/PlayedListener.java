/*
 * Receives the startTime of PlayerObserver.dispatchPlayed; RewardedPlayer treats 0 as a fresh
 * start.
 */
package com.ak.torch.observer;

public interface PlayedListener {

    void onPlayed(int currentTime);
}
