package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;

public final class RxSharedPreferencesFactory implements e.c.b<d.c.a.a.f_2> {
  private final AppModule module;

  /**
   * The app is fetched from this provider on every get(), not captured when the factory is built.
   */
  private final g.a.a<RumbleApp> appProvider;

  public RxSharedPreferencesFactory(AppModule module, g.a.a<RumbleApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  public static RxSharedPreferencesFactory create(AppModule module, g.a.a<RumbleApp> appProvider) {
    return new RxSharedPreferencesFactory(module, appProvider);
  }

  /**
   * Static so the component can pass an app directly. The module builds the preferences from it,
   * and the result goes through e.c.c_2.a.
   */
  public static d.c.a.a.f_2 provideRxSharedPreferences(AppModule instance, RumbleApp app) {
    return e.c.c_2.a(instance.provideRxSharedPreferences(app), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public d.c.a.a.f_2 get() {
    return provideRxSharedPreferences(module, appProvider.get());
  }
}
