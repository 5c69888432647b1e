/*
 * Builds an UploadPreferences from the RumbleApp fetched from the injected provider each time get
 * is called, so every call yields a new instance; provideUploadPreferences does the same
 * construction for callers that already hold the app.
 */
package com.nordavan.camera.data.di;

import com.nordavan.camera.RumbleApp;

public final class UploadPreferencesFactory implements dagger.internal.Factory<UploadPreferences> {
  private final javax.inject.Provider<RumbleApp> appProvider;

  public UploadPreferencesFactory(javax.inject.Provider<RumbleApp> appProvider) {
    this.appProvider = appProvider;
  }

  public static UploadPreferencesFactory create(javax.inject.Provider<RumbleApp> appProvider) {
    return new UploadPreferencesFactory(appProvider);
  }

  public static UploadPreferences provideUploadPreferences(RumbleApp app) {
    return new UploadPreferences(app);
  }

  @Override
  public UploadPreferences get() {
    return provideUploadPreferences(appProvider.get());
  }
}
