/*
 * Produces RxSharedPreferences from the module, using the app taken from the injected provider at
 * each get(), and rejects a null result. Holding a provider rather than an app lets the component
 * wire this factory before the app has been created; the component caches it with DoubleCheck.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;

public final class RxSharedPreferencesFactory implements dagger.internal.Factory<com.f2prateek.rx.preferences2.RxSharedPreferences> {
  private final AppModule module;

  private final javax.inject.Provider<RumbleApp> appProvider;

  public RxSharedPreferencesFactory(AppModule module, javax.inject.Provider<RumbleApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  public static RxSharedPreferencesFactory create(AppModule module, javax.inject.Provider<RumbleApp> appProvider) {
    return new RxSharedPreferencesFactory(module, appProvider);
  }

  /**
   * Static so the component can pass an app directly. The module builds the preferences from it,
   * and the result goes through Preconditions.checkNotNull.
   */
  public static com.f2prateek.rx.preferences2.RxSharedPreferences provideRxSharedPreferences(AppModule instance, RumbleApp app) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideRxSharedPreferences(app), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.f2prateek.rx.preferences2.RxSharedPreferences get() {
    // Every uncached call asks the module again with the current app.
    return provideRxSharedPreferences(module, appProvider.get());
  }
}
