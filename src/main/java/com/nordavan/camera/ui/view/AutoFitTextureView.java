/*
 * A TextureView that, once given an aspect ratio, measures itself to that ratio at a size that
 * covers the space its parent offers, so one side may exceed that space.
 */
package com.nordavan.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

  private int ratioWidth = 0;
  private int ratioHeight = 0;

  public AutoFitTextureView(Context context) {
    this(context, null);
  }

  public AutoFitTextureView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * A zero for either side turns the ratio off, and requestLayout makes the new ratio take effect
   * on the next measure.
   */
  public void setAspectRatio(int width, int height) {
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Size cannot be negative.");
    }

    ratioWidth = width;
    ratioHeight = height;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);

    if (ratioWidth == 0 || ratioHeight == 0) {
      setMeasuredDimension(width, height);
      return;
    }

    // Integer math, so results truncate. With ratio 4:3 and 1920x1080 offered, 1080*4/3 is 1440,
    // which is not above 1920, so the size becomes 1920x1440. With 1080x1920 offered, 2560 exceeds
    // 1080 and the size becomes 2560x1920.
    if (width < height * ratioWidth / ratioHeight) {
      setMeasuredDimension(height * ratioWidth / ratioHeight, height);
      return;
    }

    setMeasuredDimension(width, width * ratioHeight / ratioWidth);
  }

}
