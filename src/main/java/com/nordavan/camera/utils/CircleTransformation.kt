package com.nordavan.camera.utils

import android.graphics.Bitmap
import d.i.a.c0

class CircleTransformation : c0 {

    /**
     * No fixed size, so the output side is the shorter edge of the source.
     */
    private val circleCropper = CircleCropper()

    override fun a(source: Bitmap): Bitmap {
        return circleCropper.crop(source)
    }

    override fun a(): String {
        return "circle"
    }
}
