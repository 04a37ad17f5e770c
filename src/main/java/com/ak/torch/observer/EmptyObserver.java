/*
 * Holds no state or behaviour; RewardedPlayer assigns one as its eventObserver.
 */
package com.ak.torch.observer;

public final class EmptyObserver {

    public EmptyObserver() {
    }

}
