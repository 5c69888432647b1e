/*
 * Cuts a pill-shaped hole at the given left, top, width and height, optionally drawing a grey band
 * 30 pixels wider on every side first, which the hole then clears from the inside.
 */
package com.nordavan.camera.ui.view.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectOverlay extends OverlayShape {

    private int left, top, width, height;

    public RoundRectOverlay(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {

        // The shadow must be drawn before the clear, so that only its outer border survives.
        if (isShadowEnabled()) {
            // spread rect a bit
            drawRoundRect(canvas, getLeft() - 30, getTop() - 30,
                    getLeft() + getWidth() + 30, getTop() + getHeight() + 30,
                    getBorderPaint());
        }

        //make inner part transparent
        drawRoundRect(canvas,
                getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight(),
                clearPaint);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    private static void drawRoundRect(Canvas c, float left, float top, float right, float bottom, Paint paint) {
        // The corner radius is half the height, so the short sides become full semicircles; height
        // 200 gives radius 100, and the shadow's height of 260 gives 130.
        float radius = (bottom - top) / 2;
        c.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
    }
}
