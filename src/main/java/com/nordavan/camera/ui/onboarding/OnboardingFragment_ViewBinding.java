/*
 * Binds the required btnSkip view of an OnboardingFragment to onSkipClicked through a debounced
 * listener, and removes that listener in unbind. Subclasses extend it and must reach this unbind
 * through super.
 */
package com.nordavan.camera.ui.onboarding;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public class OnboardingFragment_ViewBinding implements Unbinder {
  private OnboardingFragment target;

  private View skipView;

  @UiThread
  public OnboardingFragment_ViewBinding(final OnboardingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSkip, "method 'onSkipClicked'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    skipView.setOnClickListener(null);
    skipView = null;
  }
}
