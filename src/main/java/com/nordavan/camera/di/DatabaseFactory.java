/*
 * Produces the database by handing the module the app from the injected provider and rejecting a
 * null result. Each get() asks the module again; the component's DoubleCheck wrapper keeps a
 * single database.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;
import com.nordavan.camera.data.db.RumbleDatabase;

public final class DatabaseFactory implements dagger.internal.Factory<RumbleDatabase> {
  private final AppModule module;

  private final javax.inject.Provider<RumbleApp> appProvider;

  public DatabaseFactory(AppModule module, javax.inject.Provider<RumbleApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  public static DatabaseFactory create(AppModule module, javax.inject.Provider<RumbleApp> appProvider) {
    return new DatabaseFactory(module, appProvider);
  }

  /**
   * The module builds the database from the given app. The result goes to Preconditions.checkNotNull with the
   * non-null message.
   */
  public static RumbleDatabase provideDatabase(AppModule instance, RumbleApp app) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideDatabase(app), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RumbleDatabase get() {
    // The app is fetched at call time, not at construction, so creating this factory builds
    // nothing.
    return provideDatabase(module, appProvider.get());
  }
}
