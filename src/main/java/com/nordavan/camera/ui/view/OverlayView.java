/*
 * Fills the whole view with translucent black, then lets each added overlay shape draw over it in
 * the order added, so shapes can cut see-through windows out of the dark layer. The shape list is
 * created in init, which the constructor runs, so both add methods work from the start.
 */
package com.nordavan.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.nordavan.camera.ui.view.overlay.CircleOverlay;
import com.nordavan.camera.ui.view.overlay.OverlayShape;
import com.nordavan.camera.ui.view.overlay.RoundRectOverlay;

import java.util.ArrayList;
import java.util.List;

class OverlayView extends View {

    int backgroundColor;
    List<OverlayShape> shapes;

    public OverlayView(Context context) {
        super(context);
        backgroundColor = Color.argb(200, 0, 0, 0);
        init();
    }

    public void addCircle(CircleOverlay circle) {
        shapes.add(circle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        for (OverlayShape shape : shapes) {
            shape.draw(canvas);
        }

    }

    public void addRoundRect(RoundRectOverlay roundRectOverlay) {
        shapes.add(roundRectOverlay);
    }

    private void init() {
        shapes = new ArrayList<>();
        setDrawingCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer makes the view render into its own bitmap, so the shapes' clearing
            // paint erases this view's dark fill rather than pixels beneath the view.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
