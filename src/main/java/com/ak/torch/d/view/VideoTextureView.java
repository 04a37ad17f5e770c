/*
 * TextureView that reports SurfaceTexture events to the given listener and whose measured size can
 * be pinned. Like FixedSizeLayout, it keeps a shown flag separate from visibility.
 */
package com.ak.torch.d.view;

import android.content.Context;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.ak.torch.layout.LayoutParamsFactory;

public final class VideoTextureView extends TextureView implements ShowableView {

    private boolean shown = false;
    private int width;
    private int height;

    public VideoTextureView(Context context, SurfaceTextureListener listener) {
        super(context);

        // The params from LayoutParamsFactory.createFullSizeParams also get a rule to center the
        // view in its parent.
        RelativeLayout.LayoutParams lp = LayoutParamsFactory.createFullSizeParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        setSurfaceTextureListener(listener);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A pinned size overrides the parent's measurement only when both sides are nonzero;
        // setSize requests no layout, so a new size waits for the next measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (width != 0 && height != 0) {
            setMeasuredDimension(this.width, this.height);
        }
    }

    @Override
    public final boolean isShowing() {
        return shown;
    }

    @Override
    public final void setShowing(boolean shown) {
        this.shown = shown;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
