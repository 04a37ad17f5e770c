/*
 * Sound toggle pill at the bottom right of the page: a text label with a speaker icon laid over
 * its right padding. setState changes only the label text and the icon, SoundClickListener calls
 * it with the new sound flag, and the view starts in the sound-on state.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SoundView extends RelativeLayout {

    private ImageView icon;
    private TextView label;

    public SoundView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);

        label = new TextView(getContext());
        label.setId(label.hashCode());
        label.setTextColor(Color.WHITE);
        label.setPadding(
                ViewUtils.dp2px(15),
                ViewUtils.dp2px(5),
                ViewUtils.dp2px(35),
                ViewUtils.dp2px(5)
        );
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        label.setLayoutParams(params);
        addView(label, params);

        // Hidden copy of one of the label texts, used only as a layout anchor for the icon.
        // INVISIBLE keeps its measured size, which GONE would drop.
        TextView desc = new TextView(getContext());
        desc.setId(desc.hashCode());
        desc.setText("播放声音");
        desc.setPadding(
                ViewUtils.dp2px(15), ViewUtils.dp2px(5),
                ViewUtils.dp2px(5), ViewUtils.dp2px(5)
        );
        desc.setTextSize(15);
        desc.setGravity(Gravity.CENTER);
        desc.setVisibility(INVISIBLE);
        addView(desc);

        // Worked width: the anchor is 15dp + text + 5dp wide, the icon adds 15dp and its margin
        // adds 15dp more, for 15 + text + 35dp in all. That equals the label's width, so the icon
        // lands in the label's right padding as long as both texts are equally wide.
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(
                ViewUtils.dp2px(15), ViewUtils.dp2px(15)
        );
        params.addRule(RelativeLayout.RIGHT_OF, desc.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, ViewUtils.dp2px(15), 0);
        icon.setLayoutParams(params);
        addView(icon);

        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Pinned to the bottom right of the root RelativeLayout with 15dp margins.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(
                0, 0,
                ViewUtils.dp2px(15), ViewUtils.dp2px(15)
        );
        setLayoutParams(params);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#B2000000"));
        drawable.setCornerRadius(50);
        setBackgroundDrawable(drawable);

        setState(true);
    }

    /**
     * true shows the label and icon for sound on; false shows them for sound off.
     */
    public void setState(boolean open) {
        if (open) {
            label.setText("关闭声音");
            icon.setImageDrawable(PlayerRes.BITMAP_SOUND_OPEN);
        } else {
            label.setText("播放声音");
            icon.setImageDrawable(PlayerRes.BITMAP_SOUND_CLOSE);
        }
    }

}
