/*
 * Binds the licence screen's recycler view, two checkboxes and next button into the fragment's
 * fields, and forwards clicks on the last three to its handlers. Each clickable view is stored
 * twice: in a typed fragment field through castView, and in a private field here. That lets unbind
 * clear the fragment's references and still detach the click listeners afterwards. A second unbind
 * throws because target is null by then.
 */
package com.nordavan.camera.ui.upload.licencing;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class LicenceFragment_ViewBinding implements Unbinder {
  private LicenceFragment target;

  private View exclusiveView;

  private View termsView;

  private View nextView;

  @UiThread
  public LicenceFragment_ViewBinding(final LicenceFragment target, View source) {
    this.target = target;

    View view;
    // The recycler view is only assigned to a field, with no listener attached, so unbind just
    // nulls it.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.checkExclusive,
        "method 'onExclusiveClicked'");
    // castView checks that the view already found is a CheckBox, so one lookup serves both the
    // typed field and the click listener.
    target.exclusiveCheck = Utils.castView(view, R.id.checkExclusive, "field 'exclusiveCheck'", CheckBox.class);
    exclusiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike onNextClicked, this handler receives the clicked view itself.
        target.onExclusiveClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkTerms, "method 'onTermsClicked'");
    target.termsCheck = Utils.castView(view, R.id.checkTerms, "field 'termsCheck'", CheckBox.class);
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClicked'");
    target.nextBtn = Utils.castView(view, R.id.btnNext, "field 'nextBtn'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fragment fields be cleared after this.target is set to null.
    LicenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.exclusiveCheck = null;
    target.termsCheck = null;
    target.nextBtn = null;

    // These private copies are still needed here because the fragment's fields were already nulled
    // above.
    exclusiveView.setOnClickListener(null);
    exclusiveView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
