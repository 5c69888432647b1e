package com.nordavan.camera.ui.upload.licencing;

import com.nordavan.camera.data.FirstStartPreferences;

public final class LicenceFragmentInjector {
  public static void injectPresenter(LicenceFragment instance, LicencePresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * The parameter fills the firstStartStore field of the same name. The method name refers to app
   * settings.
   */
  public static void injectAppSettings(LicenceFragment instance,
      FirstStartPreferences firstStartStore) {
    instance.firstStartStore = firstStartStore;
  }
}
