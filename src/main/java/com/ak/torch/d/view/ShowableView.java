/*
 * View with its own shown flag alongside standard visibility access.
 */
package com.ak.torch.d.view;

public interface ShowableView {
    boolean isShowing();

    void setShowing(boolean shown);

    int getVisibility();

    void setVisibility(int visibility);
}
