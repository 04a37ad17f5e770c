package com.ak.torch.d.host;

/**
 * Notified when the player becomes visible or hidden.
 */
public interface VisibilityCallback {
    void onVisible();
    void onHidden();
}
