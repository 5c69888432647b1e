/*
 * Two static setters store a ProfilePresenter and FirstStartPreferences in a ProfileFragment's
 * fields; each overwrites any earlier value and they need no particular order.
 */
package com.nordavan.camera.ui.profile;

import com.nordavan.camera.data.FirstStartPreferences;

public final class ProfileFragmentMembersInjector {
  public static void injectPresenter(ProfileFragment instance, ProfilePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectFirstStartStore(ProfileFragment instance,
      FirstStartPreferences firstStartStore) {
    instance.firstStartStore = firstStartStore;
  }
}
