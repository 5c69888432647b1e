package com.nordavan.camera.data.di;

import com.nordavan.camera.RumbleApp;

/**
 * Dagger-style factory that builds a new UploadPreferences on every get call.
 */
public final class CacheFactory implements dagger.internal.Factory<UploadPreferences> {
  private final javax.inject.Provider<RumbleApp> appProvider;

  public CacheFactory(javax.inject.Provider<RumbleApp> appProvider) {
    this.appProvider = appProvider;
  }

  public static CacheFactory create(javax.inject.Provider<RumbleApp> appProvider) {
    return new CacheFactory(appProvider);
  }

  public static UploadPreferences provideCache(RumbleApp app) {
    return new UploadPreferences(app);
  }

  @Override
  public UploadPreferences get() {
    // The app is taken from the provider at each call, not at construction.
    return provideCache(appProvider.get());
  }
}
