/*
 * Builds and styles two overlays on an ad layout: a close button in the top-right corner and a
 * text tag in the bottom-left. Both get the same semi-transparent background from
 * createBackground, which returns that drawable so each caller can give it its own corner shape.
 */
package com.ak.torch.game.engine.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.common.AppContext;
import com.ak.device.ScreenInfo;

public class ItemViewFactory {
    /**
     * banner广告关闭按钮的创建
     */
    public static TextView buildCloseView(RelativeLayout adLayout, CloseView closeView) {
        int w = dpToPx(50);
        int h = dpToPx(18);
        int ap = dpToPx(8);
        // The spacing grows with screen width but never drops below 8dp. At 1080 px wide,
        // orientation 1 and density 3, 1080 / 720 * 14 = 21 loses to 24, so rate is 24.
        double rate = (ScreenInfo.getOrientation() == 1) ? Math.max(ap, ScreenInfo.getScreenWidth() / 720.0 * 14)
                : Math.max(ap, ScreenInfo.getScreenWidth() / 1080.0 * 14);
        // Continuing that example, the outer box is 150 + 48 = 198 by 54 + 48 = 102 px, larger
        // than the button inside it.
        int cw = (int) (w + rate * 2);
        int ch = (int) (h + rate * 2);

        RelativeLayout adCloseLayout = new RelativeLayout(AppContext.getContext());
        RelativeLayout.LayoutParams adCloseLayoutLayoutParam = new RelativeLayout.LayoutParams(cw, ch);
        adCloseLayoutLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adCloseLayoutLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLayout.addView(adCloseLayout, adCloseLayoutLayoutParam);
        // The larger box catches taps around the button and passes them to closeView's own click
        // listener.
        adCloseLayout.setOnClickListener(new CloseViewClickListener(closeView));
        GradientDrawable bg = createBackground(closeView);
        // This works because bg is the drawable already set as the button's background.
        bg.setCornerRadius(dpToPx(9));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(ap, ap, ap, ap);
        adCloseLayout.addView(closeView, layoutParams);
        return closeView;
    }

    /**
     * 创建banner广告底部提示
     */
    public static TextView buildLogoView(RelativeLayout adLayout, TextView logoView) {
        GradientDrawable bg = createBackground(logoView);
        logoView.setSingleLine(true);
        // Must come after createBackground, which centered the text; this setting overrides it.
        logoView.setGravity(Gravity.LEFT);
        logoView.setEllipsize(TextUtils.TruncateAt.END);
        float r = dpToPx(6);

        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top-right
        // corner is rounded.
        bg.setCornerRadii(new float[]{0, 0, r, r, 0, 0, 0, 0});

        RelativeLayout.LayoutParams adLogoLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adLogoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adLogoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLayout.addView(logoView, adLogoLayoutParam);
        return logoView;
    }

    /**
     * 设置半透明背景与文字样式，返回背景以便设置圆角
     */
    private static GradientDrawable createBackground(TextView tv) {
        GradientDrawable bg = new GradientDrawable();
        bg.setStroke(0, Color.parseColor("#66333333"));
        bg.setColor(Color.parseColor("#66333333"));
        // setBackground exists only from API 16; older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            tv.setBackground(bg);
        else
            tv.setBackgroundDrawable(bg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setTextColor(Color.parseColor("#fdfeff"));
        tv.setPadding(15, 2, 15, 2);
        return bg;
    }

    /**
     * dp转px
     */
    private static int dpToPx(float dpValue) {
        // The cast truncates: 9dp at density 2.625 gives 23.625, which becomes 23 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, AppContext.getContext().getResources().getDisplayMetrics());
    }
}
