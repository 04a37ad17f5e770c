package com.ak.torch.layout;

import android.widget.RelativeLayout;

public final class LayoutParamsFactory {

    /**
     * Both dimensions fill the parent RelativeLayout.
     */
    public static RelativeLayout.LayoutParams createFullSizeParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
}
