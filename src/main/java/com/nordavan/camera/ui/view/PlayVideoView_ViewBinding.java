/*
 * Binds a click on the fab view to PlayVideoView.onPlayClicked through a debouncing listener, and
 * keeps the view so unbind can remove the listener. No field of the target is assigned.
 */
package com.nordavan.camera.ui.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class PlayVideoView_ViewBinding implements Unbinder {
  private PlayVideoView target;

  private View viewFab;

  @UiThread
  public PlayVideoView_ViewBinding(PlayVideoView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab, "method 'onPlayClicked'");
    viewFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a second call, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewFab.setOnClickListener(null);
    viewFab = null;
  }
}
