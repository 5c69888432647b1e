/*
 * Fills the fragment's termsView and registerBtn fields from the layout, checking that each view
 * has the expected widget type. It attaches no listeners, so unbind only clears fields.
 */
package com.nordavan.camera.ui.register;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  @UiThread
  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    this.target = target;

    target.termsView = Utils.findRequiredViewAsType(source, R.id.txtTerms, "field 'termsView'", TextView.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'registerBtn'", Button.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the fragment's fields be cleared after this.target is nulled, and the
    // null makes a repeated unbind throw.
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsView = null;
    target.registerBtn = null;
  }
}
