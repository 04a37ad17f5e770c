/*
 * Round replay button at the bottom left, shown when playback ends: a 15dp icon inside 8dp padding
 * on a rounded background. It starts GONE. VideoPageBridge adds a rule that places it above the
 * finish panel and attaches ReplayClickListener, and EndStateTask shows or hides it.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ReplayView extends RelativeLayout {

    public ReplayView(Context context) {
        super(context);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewUtils.dp2px(15),
                ViewUtils.dp2px(15)));
        imageView.setImageDrawable(PlayerRes.BITMAP_REPLAY);
        addView(imageView);

        // These must be RelativeLayout params, because VideoPageBridge casts getLayoutParams to
        // that type to add its ABOVE rule.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(
                ViewUtils.dp2px(15), 0,
                0, ViewUtils.dp2px(15)
        );
        setLayoutParams(params);

        setPadding(
                ViewUtils.dp2px(8), ViewUtils.dp2px(8),
                ViewUtils.dp2px(8), ViewUtils.dp2px(8)
        );

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#B2000000"));
        drawable.setCornerRadius(100);
        setBackgroundDrawable(drawable);

        setVisibility(GONE);
    }

}
