/*
 * A FrameLayout that clips its children's drawing to a rectangle with rounded corners. The radius,
 * and which corners are rounded, come from XML attributes at inflation, and the radius can also be
 * changed later. dispatchDraw rebuilds the clip path on each draw from the current canvas size,
 * and the constructor sets a software layer type.
 */
package com.nordavan.camera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.nordavan.camera.R;

public class RoundCornerLayout extends FrameLayout {

  private boolean roundTopLeft = true;
  private boolean roundTopRight = true;
  private boolean roundBottomLeft = true;
  private boolean roundBottomRight = true;
  /**
   * Starts as a dp count: setupAttributes converts 30 to pixels for the default, and after that
   * the value is used as pixels.
   */
  private float radius = 30.0f;

  public RoundCornerLayout(Context context) {
    this(context, null);
  }

  public RoundCornerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundCornerLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupAttributes(attrs);
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }


  private float dpToPx(float dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  private void setupAttributes(AttributeSet attrs) {
    float defaultRadius = dpToPx(radius);

    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
    // A declared roundRadius dimension wins; otherwise the default is 30dp scaled by the display
    // density, which is 90px at density 3.
    radius = typedArray.getDimension(R.styleable.RoundCornerLayout_roundRadius, defaultRadius);

    // roundTop, when present, sets both top corners and the per-corner top attributes are ignored.
    // Every corner defaults to rounded.
    if (typedArray.hasValue(R.styleable.RoundCornerLayout_roundTop)) {
        roundTopLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundTop, true);
        roundTopRight = roundTopLeft;
    } else {
        roundTopLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundTopLeft, true);
        roundTopRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundTopRight, true);
    }

    // The bottom pair follows the same rule with roundBottom.
    if (typedArray.hasValue(R.styleable.RoundCornerLayout_roundBottom)) {
        roundBottomLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundBottom, true);
        roundBottomRight = roundBottomLeft;
    } else {
        roundBottomLeft = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundBottomLeft, true);
        roundBottomRight = typedArray.getBoolean(R.styleable.RoundCornerLayout_roundBottomRight, true);
    }
    typedArray.recycle();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    int count = canvas.save();

    Path path = new Path();
    RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
    // Pairs of x and y radii in the order Path.addRoundRect expects: top-left, top-right,
    // bottom-right, bottom-left. A zero pair leaves that corner square.
    float[] corners = new float[]{
            0f, 0f,
            0f, 0f,
            0f, 0f,
            0f, 0f
    };

    if (roundTopLeft) {
      corners[0] = radius;
      corners[1] = radius;
    }

    if (roundTopRight) {
      corners[2] = radius;
      corners[3] = radius;
    }

    if (roundBottomRight) {
      corners[4] = radius;
      corners[5] = radius;
    }

    if (roundBottomLeft) {
      corners[6] = radius;
      corners[7] = radius;
    }

    path.addRoundRect(rect, corners, Path.Direction.CW);
    canvas.clipPath(path);
    super.dispatchDraw(canvas);
    // Restoring to the saved count removes the clip before anything else is drawn on the canvas.
    canvas.restoreToCount(count);
  }

  public float getRadius() {
    return radius;
  }

  public void setRadius(float radius) {
    this.radius = radius;
    // invalidate redraws with the new radius; no new layout is requested, since the view's size
    // does not depend on it.
    invalidate();
  }
}
