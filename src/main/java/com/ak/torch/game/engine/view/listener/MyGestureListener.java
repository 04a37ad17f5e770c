/*
 * GestureDetector callback that turns a single tap into the given view's performClick, so the
 * view's click listener runs for taps detected by the gesture detector.
 */
package com.ak.torch.game.engine.view.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap into a click on the given view; swipes and long presses are not clicks.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final View view;

    public MyGestureListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down event lets the detector see the rest of the touch sequence.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires on the finger-up of a tap, and returning true marks the event consumed.
        view.performClick();
        return true;
    }
}
