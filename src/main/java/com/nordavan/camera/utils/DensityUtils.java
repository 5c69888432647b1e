/*
 * Converts dp to pixels by scaling with the display's dpi over the 160-dpi baseline.
 */
package com.nordavan.camera.utils;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

public final class DensityUtils {

    @CheckResult
    public static float dpToPx(@NonNull View view, float dp) {
        float density = getDensityScale(view);
        return dp * density;
    }

    private static float getDensityScale(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // For example, 480 dpi gives a scale of 3, so 8 dp becomes 24 px.
        return metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }
}
