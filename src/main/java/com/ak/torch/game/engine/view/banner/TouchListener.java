/*
 * Records where a touch on the banner image went down and up, in that view's own coordinates, for
 * AdClickListener to report.
 */
package com.ak.torch.game.engine.view.banner;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
    private BannerViewImpl bannerView;

    TouchListener(BannerViewImpl bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bannerView.downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            bannerView.upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        // Returning true consumes the event, which skips the switcher's own touch handling and so
        // also its click listener.
        return bannerView.getGestureDetector(bannerView.switcher).onTouchEvent(event);
    }
}
