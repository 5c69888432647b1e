/*
 * Produces the MediaFileDao by asking the module to build it from a database taken from the
 * injected provider, failing on a null result. The component wraps this factory in DoubleCheck, so
 * the module builds the DAO once per component.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.data.db.MediaFileDao;
import com.nordavan.camera.data.db.RumbleDatabase;

public final class DaoFactory implements dagger.internal.Factory<MediaFileDao> {
  private final AppModule module;

  private final javax.inject.Provider<RumbleDatabase> databaseProvider;

  public DaoFactory(AppModule module, javax.inject.Provider<RumbleDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  public static DaoFactory create(AppModule module, javax.inject.Provider<RumbleDatabase> databaseProvider) {
    return new DaoFactory(module, databaseProvider);
  }

  /**
   * Static so the component can supply its own database. The module creates the DAO, and the
   * result goes through Preconditions.checkNotNull.
   */
  public static MediaFileDao provideDao(AppModule instance, RumbleDatabase database) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MediaFileDao get() {
    // Pulls the database first, so the first DAO request also builds the cached database.
    return provideDao(module, databaseProvider.get());
  }
}
