package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;

/**
 * Supplies the application object from AppModule, asking the module on every get().
 */
public final class RumbleAppFactory implements e.c.b<RumbleApp> {
  private final AppModule module;

  public RumbleAppFactory(AppModule module) {
    this.module = module;
  }

  public static RumbleAppFactory create(AppModule module) {
    return new RumbleAppFactory(module);
  }

  /**
   * Static entry point that passes the module's app to e.c.c_2.a along with the non-null message.
   */
  public static RumbleApp getApp(AppModule instance) {
    return e.c.c_2.a(instance.getApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RumbleApp get() {
    return getApp(module);
  }
}
