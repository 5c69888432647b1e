package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;

/**
 * Supplies the application object from AppModule, asking the module on every get().
 */
public final class RumbleAppFactory implements dagger.internal.Factory<RumbleApp> {
  private final AppModule module;

  public RumbleAppFactory(AppModule module) {
    this.module = module;
  }

  public static RumbleAppFactory create(AppModule module) {
    return new RumbleAppFactory(module);
  }

  /**
   * Static entry point that passes the module's app to Preconditions.checkNotNull along with the non-null message.
   */
  public static RumbleApp getApp(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RumbleApp get() {
    return getApp(module);
  }
}
