/*
 * Makes the ImageViews the banner switcher alternates between; ViewSwitcher calls makeView for
 * each child it creates.
 */
package com.ak.torch.game.engine.view.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

final class ImageViewFactory implements ViewSwitcher.ViewFactory {
    private Context context;

    ImageViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public final View makeView() {
        ImageView i = new ImageView(context);
        // FIT_XY stretches the image to fill the view even when the aspect ratios differ;
        // RenderRunnable gives the container the image's ratio.
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        i.setLayoutParams(params);
        return i;
    }
}
