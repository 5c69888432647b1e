/*
 * Picasso transformation that circle-crops each bitmap; the key "circle" identifies cached
 * results.
 */
package com.nordavan.camera.utils

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

class CircleTransformation : Transformation {

    private val circleCropper = CircleCropper()

    override fun transform(source: Bitmap): Bitmap {
        return circleCropper.crop(source)
    }

    override fun key(): String {
        return "circle"
    }
}
