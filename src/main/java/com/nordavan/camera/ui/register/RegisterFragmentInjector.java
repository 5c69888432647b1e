/*
 * Writes a presenter and a first-start preferences object into a RegisterFragment's fields through
 * two independent static setters, with no checks on either value.
 */
package com.nordavan.camera.ui.register;

import com.nordavan.camera.data.FirstStartPreferences;

public final class RegisterFragmentInjector {
  public static void injectPresenter(RegisterFragment instance, RegisterPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectFirstStartStore(RegisterFragment instance, FirstStartPreferences firstStartStore) {
    instance.firstStartStore = firstStartStore;
  }
}
