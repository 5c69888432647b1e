/*
 * Sets a UserInfoFragment's presenter and upload preferences fields through two independent static
 * assignments, which can run in either order.
 */
package com.nordavan.camera.ui.profile.userinfo;

import com.nordavan.camera.data.di.UploadPreferences;

public final class UserInfoFragmentInjector {
  public static void injectPresenter(UserInfoFragment instance, UserInfoPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUploadStore(UserInfoFragment instance, UploadPreferences uploadStore) {
    instance.uploadStore = uploadStore;
  }
}
