/*
 * Wires MainActivity's flash, switch-camera and gallery buttons to their click handlers through
 * debounced listeners and removes the listeners in unbind; a missing button throws while binding.
 */
package com.nordavan.camera.ui.main;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View flashModeView;

  private View switchCameraView;

  private View galleryView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The string only labels the error thrown when btnFlashMode is absent.
    view = Utils.findRequiredView(source, R.id.btnFlashMode, "method 'onFlashClicked'");
    flashModeView = view;
    // Drops a click that arrives before the last handled one is re-enabled on the next main-thread
    // pass; that flag is shared by every debounced listener, so taps on the other two buttons in
    // that window are dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSwitchCamera, "method 'onSwitchCameraClicked'");
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGallery, "method 'onGalleryClicked'");
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners capture the constructor's target parameter rather than the field, so removing
    // them is what releases the activity.
    flashModeView.setOnClickListener(null);
    flashModeView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
  }
}
