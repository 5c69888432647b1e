package com.nordavan.camera.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * converts dps to pixels
     * @param context      Current application's context
     * @param dp           number of dps
     * @return             number of pixels
     **/
    public static int dpToPx(Context context, int dp){
        float density = getDisplayMetrics(context).density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. For
        // example, 35 dp at density 2.625 gives 91.875 + 0.5, which becomes 92.
        return (int)(dp * density + 0.5f);
    }
}
