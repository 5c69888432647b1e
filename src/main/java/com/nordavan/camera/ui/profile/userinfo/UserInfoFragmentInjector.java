package com.nordavan.camera.ui.profile.userinfo;

import com.nordavan.camera.data.di.UploadPreferences;

public final class UserInfoFragmentInjector {
  public static void injectPresenter(UserInfoFragment instance, UserInfoPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * The method name mentions a user session, but the value goes into the uploadStore field.
   */
  public static void injectUserSession(UserInfoFragment instance, UploadPreferences userStore) {
    instance.uploadStore = userStore;
  }
}
