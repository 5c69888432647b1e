package com.nordavan.camera.data.di;

import com.nordavan.camera.RumbleApp;

/**
 * Dagger-style factory that builds a new UploadPreferences on every get call.
 */
public final class CacheFactory implements e.c.b<UploadPreferences> {
  private final g.a.a<RumbleApp> appProvider;

  public CacheFactory(g.a.a<RumbleApp> appProvider) {
    this.appProvider = appProvider;
  }

  public static CacheFactory create(g.a.a<RumbleApp> appProvider) {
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
