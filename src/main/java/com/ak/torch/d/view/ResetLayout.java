/*
 * RelativeLayout sized by LayoutParamsFactory.createFullSizeParams with a fixed background color.
 * clear drops its click, touch and key listeners at once, but only posts the removal of its
 * children through AppContext, so they go later.
 */
package com.ak.torch.d.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ak.common.AppContext;
import com.ak.torch.layout.LayoutParamsFactory;

public final class ResetLayout extends RelativeLayout {

    public ResetLayout(Context context) {
        super(context);
        setLayoutParams(LayoutParamsFactory.createFullSizeParams());
        setBackgroundColor(0xff000000);
    }

    public final void clear() {
        setOnClickListener(null);
        setOnTouchListener(null);
        setFocusableInTouchMode(false);
        setOnKeyListener(null);
        AppContext.post(new RemoveViewsTask(this));
    }
}
