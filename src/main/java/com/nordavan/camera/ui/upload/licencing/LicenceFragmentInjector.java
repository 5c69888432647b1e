/*
 * Sets a LicenceFragment's presenter and first-start preferences fields. The two static setters
 * are independent and assign without any validation.
 */
package com.nordavan.camera.ui.upload.licencing;

import com.nordavan.camera.data.FirstStartPreferences;

public final class LicenceFragmentInjector {
  public static void injectPresenter(LicenceFragment instance, LicencePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectFirstStartStore(LicenceFragment instance,
      FirstStartPreferences firstStartStore) {
    instance.firstStartStore = firstStartStore;
  }
}
