/*
 * Finds the required btnEditPassword view in the fragment's layout and forwards debounced clicks
 * on it to onEditPasswordClicked. unbind removes that listener and clears both references. A
 * second unbind throws because target is already null by then.
 */
package com.nordavan.camera.ui.profile.userinfo;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  private View editPasswordButton;

  @UiThread
  public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnEditPassword, "method 'onEditPasswordClicked'");
    editPasswordButton = view;
    // Because of debouncing, a burst of taps produces a single onEditPasswordClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    editPasswordButton.setOnClickListener(null);
    editPasswordButton = null;
  }
}
