/*
 * Reports the pixel size, density and orientation of the current configuration from the context's
 * resources. The values are read on each call, so they follow rotation.
 */
package com.ak.device;

import android.util.DisplayMetrics;

import com.ak.common.AppContext;

public final class ScreenInfo {

    private ScreenInfo() {
    }

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    /**
     * Configuration orientation: 1 portrait, 2 landscape.
     */
    public static int getOrientation() {
        // Configuration can also report 0 for an undefined orientation.
        return AppContext.getContext().getResources().getConfiguration().orientation;
    }
}
