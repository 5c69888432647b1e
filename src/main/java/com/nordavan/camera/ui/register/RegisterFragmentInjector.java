package com.nordavan.camera.ui.register;

import com.nordavan.camera.data.FirstStartPreferences;

public final class RegisterFragmentInjector {
  public static void injectPresenter(RegisterFragment instance, RegisterPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * The appSettings parameter is stored in firstStartStore. Match by type, not by name.
   */
  public static void injectAppSettings(RegisterFragment instance, FirstStartPreferences appSettings) {
    instance.firstStartStore = appSettings;
  }
}
