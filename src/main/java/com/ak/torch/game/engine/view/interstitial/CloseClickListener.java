/*
 * Click handler for the interstitial close button; close reports onAdClose to the listener proxy
 * and then dismisses the popup dialog.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private InterstitialViewImpl viewImpl;

    CloseClickListener(InterstitialViewImpl viewImpl) {
        this.viewImpl = viewImpl;
    }

    @Override
    public final void onClick(View v) {
        viewImpl.close();
    }
}
