package com.nordavan.camera.ui.profile.userconfirmation;

import dagger.MembersInjector;

public final class UserConfirmationFragmentInjector implements MembersInjector<UserConfirmationFragment> {
  /**
   * Writes the field directly, so presenter must not be private.
   */
  public static void injectPresenter(UserConfirmationFragment instance,
      UserConfirmationPresenter presenter) {
    instance.presenter = presenter;
  }
}
