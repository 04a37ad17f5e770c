package com.ak.torch.d.host;

/**
 * Started when the player is set up, and destroyed when it is released.
 */
public interface VisibilityCallback {
    void destroy();
    void start();
}
