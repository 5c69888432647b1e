/*
 * Fills six view fields of a LoginFragment from its view hierarchy and nulls them in unbind; no
 * field here is required, so a layout lacking any of these ids leaves that field null.
 */
package com.nordavan.camera.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nordavan.camera.R;

public final class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // These two use plain findViewById, so neither the presence nor the type of the view is
    // checked.
    target.contentView = source.findViewById(R.id.content_view);
    target.loadingView = source.findViewById(R.id.loading_view);
    // Null when the id is absent, but a view of a type other than Button throws.
    target.loginFb = Utils.findOptionalViewAsType(source, R.id.btnFacebookLogin, "field 'loginFb'", Button.class);
    target.loginBtn = Utils.findOptionalViewAsType(source, R.id.btnLogin, "field 'loginBtn'", Button.class);
    target.forgotPassBtn = Utils.findOptionalViewAsType(source, R.id.txtForgotPassword, "field 'forgotPassBtn'", TextView.class);
    target.privacyPolicyBtn = Utils.findOptionalViewAsType(source, R.id.txtPrivacy, "field 'privacyPolicyBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so the fields can still be cleared after this.target is nulled.
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.loadingView = null;
    target.loginFb = null;
    target.loginBtn = null;
    target.forgotPassBtn = null;
    target.privacyPolicyBtn = null;
  }
}
