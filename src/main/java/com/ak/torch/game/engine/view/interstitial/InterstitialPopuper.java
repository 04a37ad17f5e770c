/*
 * Shows a view centered in a translucent, untitled dialog over an activity, and lets callers check
 * and dismiss that dialog. All state is static: one dialog and one reused layout params object, so
 * show dismisses any earlier dialog and each call overwrites the previous size.
 */
package com.ak.torch.game.engine.view.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.ak.base.log.Logger;

public class InterstitialPopuper {

    /**
     * Only one dialog is tracked; a second show dismisses the earlier dialog first.
     */
    private static Dialog dialog = null;
    private static FrameLayout.LayoutParams layoutParams = null;

    public static void show(Activity activity, View v, int width, int height) {

        // With a null or finishing activity or a null view, nothing is shown and any earlier
        // dialog stays as it is.
        if (activity == null || activity.isFinishing() || v == null) {
            return;
        }
        dismiss();
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView rejects a view that already has a parent, so a parent left over from an
        // earlier show is emptied first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }

        // Gravity is set only when the params are first built; later calls change only the width
        // and height.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        Logger.debug("Interstitial size:" + layoutParams.width + " " + layoutParams.height);
        dialog.setContentView(v, layoutParams);
        dialog.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
