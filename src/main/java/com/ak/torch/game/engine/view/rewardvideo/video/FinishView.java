/*
 * Bottom panel shown when playback ends, holding the ad's logo, a one-line title, a two-line
 * description and an action button. alignMode is the orientation that VideoPageBridge resolved,
 * and it picks one of two layouts. Landscape puts the button at the right, vertically centered,
 * with the texts between the logo and the button. Every other mode stacks the button, centered,
 * below the logo. The panel starts GONE and EndStateTask toggles it.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.game.engine.diskcache.ImageLoader;

public class FinishView extends RelativeLayout {

    /**
     * ActivityInfo orientation constant, read only by isRightAligned.
     */
    private int alignMode;

    private ImageView logoView;
    private TextView titleView;
    private TextView descView;
    private Button button;

    public FinishView(Context context, int alignMode, String logo, String title, String desc, String btntext) {
        super(context);
        this.alignMode = alignMode;
        ImageLoader loader = ImageLoader.getInstance();

        logoView = new ImageView(getContext());
        // Ids come from hashCode so that sibling RelativeLayout rules such as RIGHT_OF and BELOW
        // can refer to this view.
        logoView.setId(logoView.hashCode());
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewUtils.dp2px(60),
                ViewUtils.dp2px(60)));
        // Loads the logo at the same 60dp by 60dp size as the view that shows it.
        loader.load(logo, logoView, ViewUtils.dp2px(60), ViewUtils.dp2px(60));
        addView(logoView);

        setPadding(
                ViewUtils.dp2px(15), ViewUtils.dp2px(15),
                ViewUtils.dp2px(15), ViewUtils.dp2px(15)
        );
        setBackgroundColor(Color.parseColor("#B2000000"));

        button = new Button(getContext());
        button.setText(btntext);
        button.setBackgroundDrawable(PlayerRes.BITMAP_BTN);
        // Not clickable, so the button does not consume touches and they pass on to its parent
        // views.
        button.setClickable(false);
        button.setId(button.hashCode());
        LayoutParams params = new LayoutParams(ViewUtils.dp2px(240), ViewUtils.dp2px(50));
        button.setTextColor(Color.WHITE);
        button.setTextSize(22);
        if (isRightAligned()) {
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Stacked layout: a 30dp gap below the logo and 15dp above the panel's bottom padding.
            params.setMargins(0, ViewUtils.dp2px(30), 0, ViewUtils.dp2px(15));
            params.addRule(RelativeLayout.BELOW, logoView.getId());
        }
        button.setLayoutParams(params);
        addView(button);

        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setId(titleView.hashCode());
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
        if (isRightAligned()) {
            // In landscape, bounding the title on the right keeps long titles from running under
            // the button, and maxLines 1 with an END ellipsis cuts off the rest.
            params.addRule(RelativeLayout.LEFT_OF, button.getId());
        }
        params.setMargins(ViewUtils.dp2px(8), 0, ViewUtils.dp2px(8), 0);
        titleView.setLayoutParams(params);
        addView(titleView);

        descView = new TextView(getContext());
        descView.setText(desc);
        descView.setTextColor(Color.WHITE);
        descView.setTextSize(15);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
        // The description sits under the title in the same column, with the same 8dp side margins
        // and a 2dp gap.
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        if (isRightAligned()) {
            params.addRule(RelativeLayout.LEFT_OF, button.getId());
        }
        params.setMargins(ViewUtils.dp2px(8), ViewUtils.dp2px(2), ViewUtils.dp2px(8), 0);
        descView.setLayoutParams(params);
        addView(descView);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Full width and pinned to the bottom of the root RelativeLayout; VideoPageBridge places
        // the replay button above it by this view's id.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        setVisibility(View.GONE);

    }

    // Landscape orientations put the button to the right of the texts
    private boolean isRightAligned() {
        return alignMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || alignMode == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }


}
