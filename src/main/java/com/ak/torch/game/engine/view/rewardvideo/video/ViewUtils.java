/*
 * Converts dp to pixels with the app's display metrics, truncating the result: 15dp at density 1.5
 * gives 22.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.util.TypedValue;

import com.ak.common.AppContext;

public class ViewUtils {

    public static int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                AppContext.getContext().getResources().getDisplayMetrics());
    }
}
