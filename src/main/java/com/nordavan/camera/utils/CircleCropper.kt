/*
 * Cuts a centred square from a bitmap and paints it through an anti-aliased circle onto a new
 * bitmap of the same config.
 */
package com.nordavan.camera.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import kotlin.math.min

class CircleCropper(
    private val width: Int? = null,
    private val height: Int? = null
) {
    fun crop(source: Bitmap): Bitmap {
        // A bitmap without a known config comes back unchanged.
        if (source.config == null) {
            return source;
        }
        val w = width ?: source.width
        val h = height ?: source.height

        var destSize = min(w, h)

        // For example, a 400x300 source with no requested size gives destSize 300 and a square
        // taken from x=50, y=0.
        val croppedSquare =
            Bitmap.createBitmap(source, (source.width - destSize) / 2, (source.height - destSize) / 2, destSize, destSize)
        val cropped = Bitmap.createBitmap(destSize, destSize, source.config!!);

        // createBitmap may return the source itself, and recycling it then would empty the
        // shader's pixels.
        if (croppedSquare != source) {
            source.recycle();
        }

        val canvas = Canvas(cropped);

        val shader = BitmapShader(croppedSquare, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        val paint = Paint();
        paint.shader = shader;
        paint.isAntiAlias = true;


        val r = destSize / 2f;
        canvas.drawCircle(r, r, r, paint);

        croppedSquare.recycle();

        return cropped;
    }
}
