/*
 * Assigns the supplied presenter directly to the fragment's presenter field, replacing any earlier
 * value.
 */
package com.nordavan.camera.ui.profile.userconfirmation;

public final class UserConfirmationFragmentInjector {
  public static void injectPresenter(UserConfirmationFragment instance,
      UserConfirmationPresenter presenter) {
    instance.presenter = presenter;
  }
}
