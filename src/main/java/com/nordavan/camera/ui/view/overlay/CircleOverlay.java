/*
 * Cuts a circular hole at the given centre and radius, optionally drawing a grey ring first, which
 * the hole then clears from the inside.
 */
package com.nordavan.camera.ui.view.overlay;

import android.graphics.Canvas;

public class CircleOverlay extends OverlayShape {

    private int radius, centerX, centerY;

    public CircleOverlay(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isShadowEnabled()) {
            // The ring reaches 1.2 times the radius, so radius 100 leaves a 20-pixel band once the
            // inner circle is cleared.
            canvas.drawCircle(getCenterX(), getCenterY(), getRadius() * 1.2f, getBorderPaint());
        }
        canvas.drawCircle(getCenterX(), getCenterY(), getRadius(), getClearPaint());
    }

    public int getRadius() {
        return radius;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }
}
