/*
 * Stores the given LoginPresenter in a LoginFragment's presenter field.
 */
package com.nordavan.camera.ui.login;

public final class LoginFragmentMembersInjector {
  public static void injectPresenter(LoginFragment instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
