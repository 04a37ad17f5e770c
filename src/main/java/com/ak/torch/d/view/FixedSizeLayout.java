/*
 * RelativeLayout centered in its parent, with a fixed background color. Its measured size can be
 * pinned through setSize, and it keeps a shown flag apart from View visibility, which View's own
 * methods supply for ShowableView.
 */
package com.ak.torch.d.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class FixedSizeLayout extends RelativeLayout implements ShowableView {

    private boolean shown = false;
    private int width;
    private int height;

    public FixedSizeLayout(Context context) {
        super(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        setBackgroundColor(0xff0000ff);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement runs first, and a pinned size replaces it only when both sides
        // are nonzero. Example: setSize(640, 360) measures 640x360 whatever the specs, while
        // setSize(640, 0) keeps the normal result.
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

    /**
     * The new size takes effect at the next measure pass; this method requests none.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
