/*
 * Finds five required views in the user confirmation layout and forwards their events to the
 * fragment: three views forward clicks and two text fields forward finished edits. The constructor
 * keeps each view and each text watcher in a field so that unbind can detach exactly those
 * listeners and then drop the references. Every lookup is required, so source must already contain
 * all five ids. After one unbind, target is null and a second call throws.
 */
package com.nordavan.camera.ui.profile.userconfirmation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class UserConfirmationFragment_ViewBinding implements Unbinder {
  /**
   * This is the fragment that receives the forwarded events. unbind sets it to null, and that null
   * is what marks the binding as cleared.
   */
  private UserConfirmationFragment target;

  private View saveButton;

  private View birthdayView;

  private View resendEmailButton;

  private View fullNameView;

  /**
   * This holds the exact watcher instance that was added to the view, because
   * removeTextChangedListener needs that same instance to detach it.
   */
  private TextWatcher fullNameWatcher;

  private View phoneNumberView;

  private TextWatcher phoneNumberWatcher;

  @UiThread
  public UserConfirmationFragment_ViewBinding(final UserConfirmationFragment target,
      View source) {
    this.target = target;

    View view;
    // If btnSave is absent from source, the lookup fails with an error naming onSaveClicked
    // instead of returning null.
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClicked'");
    saveButton = view;
    // Clicks are debounced: after one click, further clicks on any debounced view are ignored
    // until a re-enable post runs on the main thread. A fast double tap therefore calls
    // onSaveClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tilBirthday, "method 'onBirthdayClicked'");
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBirthdayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnResendEmail, "method 'onResendEmailClick'");
    resendEmailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResendEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtFullName, "method 'onFullNameChanged'");
    fullNameView = view;
    // Only afterTextChanged forwards anything. The fragment gets the live Editable after each
    // change, including text set from code.
    fullNameWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onFullNameChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(fullNameWatcher);
    view = Utils.findRequiredView(source, R.id.txtPhoneNumber, "method 'onPhoneNumberChanged'");
    phoneNumberView = view;
    // This follows the same pattern as the full name watcher, but forwards to
    // onPhoneNumberChanged.
    phoneNumberWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onPhoneNumberChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneNumberWatcher);
  }

  @Override
  public void unbind() {
    // target is nulled first, so a repeated unbind throws here instead of dereferencing view
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed before the fields are nulled, so views that outlive this binding stop
    // calling into the fragment.
    saveButton.setOnClickListener(null);
    saveButton = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    resendEmailButton.setOnClickListener(null);
    resendEmailButton = null;
    ((TextView) fullNameView).removeTextChangedListener(fullNameWatcher);
    // The watcher is detached before this reference is dropped, since removal needs the stored
    // instance.
    fullNameWatcher = null;
    fullNameView = null;
    ((TextView) phoneNumberView).removeTextChangedListener(phoneNumberWatcher);
    phoneNumberWatcher = null;
    phoneNumberView = null;
  }
}
