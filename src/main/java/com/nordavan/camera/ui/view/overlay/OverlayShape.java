/*
 * Base for overlay shapes: it prepares one paint that erases pixels and one translucent grey
 * paint. Subclasses draw with the grey paint first when the shadow flag is on, then with the
 * erasing paint.
 */
package com.nordavan.camera.ui.view.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public abstract class OverlayShape {

    private int clearColor = Color.argb(0, 0, 0, 0);
    /**
     * The AA alpha keeps the shadow partly see-through.
     */
    private int borderColor = Color.parseColor("#AA999999");

    private boolean shadowEnabled = false;
    protected Paint clearPaint;
    private Paint borderPaint;

    public OverlayShape() {
        clearPaint = new Paint();
        clearPaint.setColor(getClearColor());
        clearPaint.setAntiAlias(true);
        // With DST_ATOP the result takes the source alpha, and the source here is fully
        // transparent, so every pixel this paint covers becomes transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
    }

    public abstract void draw(Canvas canvas);

    public void setShadowEnabled(boolean b) {
        this.shadowEnabled = b;
    }

    public int getClearColor() {
        return clearColor;
    }

    public Paint getClearPaint() {
        return clearPaint;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }
}
