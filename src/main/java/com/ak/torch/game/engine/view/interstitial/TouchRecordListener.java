/*
 * Records where each touch on the interstitial image goes down and up, so the click handler can
 * report both points, and then lets the view's gesture detector decide whether the event is
 * consumed.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

final class TouchRecordListener implements View.OnTouchListener {

    private InterstitialViewImpl viewImpl;

    TouchRecordListener(InterstitialViewImpl viewImpl) {
        this.viewImpl = viewImpl;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //备份点击坐标
            viewImpl.downPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            viewImpl.upPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        }
        // Move and cancel events leave both stored points unchanged.
        return viewImpl.getGestureDetector(viewImpl.imageView).onTouchEvent(motionEvent);
    }
}
