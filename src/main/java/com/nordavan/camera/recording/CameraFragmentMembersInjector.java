/*
 * Sets a CameraFragment's userStore field directly to the given UserPreferences instance.
 */
package com.nordavan.camera.recording;

import com.nordavan.camera.data.address.UserPreferences;

public final class CameraFragmentMembersInjector {
  public static void injectUserStore(CameraFragment instance, UserPreferences userStore) {
    instance.userStore = userStore;
  }
}
