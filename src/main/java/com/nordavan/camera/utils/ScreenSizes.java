package com.nordavan.camera.utils;

import android.content.Context;

/**
 * Size of the screen in pixels, from the display metrics of the context's resources.
 */
public final class ScreenSizes {
    private ScreenSizes() {}

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getDisplayMetrics(context).widthPixels;
    }

    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return DisplayUtils.getDisplayMetrics(context).heightPixels;
    }
}
