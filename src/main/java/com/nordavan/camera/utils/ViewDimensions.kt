package com.nordavan.camera.utils

import android.view.View

/**
 * Converts dp to pixels with the density of the view's display.
 */
fun View.dpToPx(dp: Float): Float = DensityUtils.dpToPx(this, dp)
