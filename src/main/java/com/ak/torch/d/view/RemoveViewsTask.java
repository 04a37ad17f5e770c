/*
 * Runnable that empties a ResetLayout with removeAllViewsInLayout, which does not request a new
 * layout.
 */
package com.ak.torch.d.view;

final class RemoveViewsTask implements Runnable {

    private ResetLayout layout;

    RemoveViewsTask(ResetLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        layout.removeAllViewsInLayout();
    }
}
