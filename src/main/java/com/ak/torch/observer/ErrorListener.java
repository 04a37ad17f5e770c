/*
 * Receives the time and the message given to PlayerObserver.dispatchError, in that order.
 */
package com.ak.torch.observer;

public interface ErrorListener {

    void onError(final int currentTime, final String errorMessage);
}
