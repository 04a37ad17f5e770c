/*
 * Countdown label at the top right of the page, which later turns into the close control. Its text
 * changes only through refreshText, which posts the update instead of setting it directly.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.common.AppContext;

public class CountDownView extends TextView {

    public CountDownView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(
                ViewUtils.dp2px(15),
                ViewUtils.dp2px(5),
                ViewUtils.dp2px(15),
                ViewUtils.dp2px(5)
        );
        setTextSize(15);
        setGravity(Gravity.CENTER);

        // The fixed 80dp width keeps the pill the same size whether it shows seconds or the close
        // label; the params assume a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewUtils.dp2px(80),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ViewUtils.dp2px(15), ViewUtils.dp2px(15), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#B2000000"));
        drawable.setCornerRadius(50);
        setBackgroundDrawable(drawable);
    }

    /**
     * Player callbacks can call this; the text changes only when AppContext runs the posted task.
     */
    public void refreshText(String text) {
        AppContext.post(new CountDownTextTask(this, text));
    }


}
