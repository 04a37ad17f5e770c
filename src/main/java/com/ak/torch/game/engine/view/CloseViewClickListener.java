/*
 * Forwards a click on any view to the given CloseView, so the listener that CloseView holds runs
 * as if it had been clicked itself.
 */
package com.ak.torch.game.engine.view;

import android.view.View;

final class CloseViewClickListener implements View.OnClickListener {
    private CloseView closeView;

    CloseViewClickListener(CloseView closeView) {
        this.closeView = closeView;
    }

    @Override
    public final void onClick(View v) {
        this.closeView.performClick();
    }
}
