/*
 * Click handler for the interstitial image that reports the click through the view's listener
 * proxy, along with the down and up points TouchRecordListener last stored.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.view.View;

final class AdClickListener implements View.OnClickListener {

    private InterstitialViewImpl viewImpl;

    AdClickListener(InterstitialViewImpl viewImpl) {
        this.viewImpl = viewImpl;
    }

    @Override
    public final void onClick(View v) {
        viewImpl.listenerProxy.onAdClick(v, viewImpl.downPoint, viewImpl.upPoint);
    }
}
