/*
 * Attaches a debounced click listener to the required btnUp view of a BaseLoginScreenFragment that
 * calls its onUpClicked, and removes that listener again in unbind.
 */
package com.nordavan.camera.ui.login;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public class BaseLoginScreenFragment_ViewBinding implements Unbinder {
  private BaseLoginScreenFragment target;

  private View upView;

  @UiThread
  public BaseLoginScreenFragment_ViewBinding(final BaseLoginScreenFragment target, View source) {
    this.target = target;

    View view;
    // Throws if btnUp is absent from source; the string only names this binding in that error.
    view = Utils.findRequiredView(source, R.id.btnUp, "method 'onUpClicked'");
    upView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call throws here, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    upView.setOnClickListener(null);
    upView = null;
  }
}
