package com.nordavan.camera.recording;

import com.nordavan.camera.data.address.UserPreferences;

public final class RepositoryInjector {
  /**
   * Writes straight into the fragment's userStore field, replacing any earlier value.
   */
  public static void injectRepository(CameraFragment instance, UserPreferences repository) {
    instance.userStore = repository;
  }
}
