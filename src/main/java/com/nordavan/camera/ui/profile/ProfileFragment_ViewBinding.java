/*
 * Binds a ProfileFragment's collapsing toolbar, photo and loading views, which may all be absent,
 * and the required btnChangePhoto, whose debounced click calls onChangeProfilePhotoClicked; unbind
 * nulls the fields and removes the listener.
 */
package com.nordavan.camera.ui.profile;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nordavan.camera.R;

public final class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View changePhotoView;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // Both are null when their id is absent, and throw if the view has another type.
    target.collapsingToolbar = Utils.findOptionalViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.photoView = Utils.findOptionalViewAsType(source, R.id.profilePhoto, "field 'photoView'", ImageView.class);
    // Plain findViewById: neither presence nor type is checked.
    target.loadingView = source.findViewById(R.id.loading_view);
    view = Utils.findRequiredView(source, R.id.btnChangePhoto, "method 'onChangeProfilePhotoClicked'");
    changePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeProfilePhotoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbar = null;
    target.photoView = null;
    target.loadingView = null;

    // The listener holds the fragment through the final constructor parameter, so it must be
    // removed to drop that reference.
    changePhotoView.setOnClickListener(null);
    changePhotoView = null;
  }
}
