/*
 * Extends the onboarding binding, whose constructor first binds btnSkip's click, with a skipButton
 * field and a required btnUseApp button wired to onUseAppClicked; unbind clears its own part, then
 * calls the parent's.
 */
package com.nordavan.camera.ui.onboarding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class LastOnboardingFragment_ViewBinding extends OnboardingFragment_ViewBinding {
  private LastOnboardingFragment target;

  private View useAppView;

  @UiThread
  public LastOnboardingFragment_ViewBinding(final LastOnboardingFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // btnSkip was already required by the parent constructor, so this lookup can only fail on a
    // view that is not a Button.
    target.skipButton = Utils.findOptionalViewAsType(source, R.id.btnSkip, "field 'skipButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.btnUseApp, "method 'onUseAppClicked'");
    // Throws if btnUseApp is not a Button; useAppView keeps the same view so its listener can be
    // removed later.
    target.useAppButton = Utils.castView(view, R.id.btnUseApp, "field 'useAppButton'", Button.class);
    useAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUseAppClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LastOnboardingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipButton = null;
    target.useAppButton = null;

    useAppView.setOnClickListener(null);
    useAppView = null;

    super.unbind();
  }
}
