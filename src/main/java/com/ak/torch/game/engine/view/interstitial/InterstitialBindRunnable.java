/*
 * Attaches the close, touch-recording and ad-click handlers to the interstitial's views;
 * InterstitialViewImpl's constructor posts it through AppContext.post instead of binding the
 * handlers inline.
 */
package com.ak.torch.game.engine.view.interstitial;

final class InterstitialBindRunnable implements Runnable {

    private InterstitialViewImpl viewImpl;

    InterstitialBindRunnable(InterstitialViewImpl viewImpl) {
        this.viewImpl = viewImpl;
    }

    @Override
    public final void run() {
        viewImpl.closeView.setOnClickListener(new CloseClickListener(viewImpl));
        viewImpl.imageView.setOnTouchListener(new TouchRecordListener(viewImpl));
        viewImpl.imageView.setOnClickListener(new AdClickListener(viewImpl));
    }
}
