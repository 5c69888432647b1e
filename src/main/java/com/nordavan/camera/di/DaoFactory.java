package com.nordavan.camera.di;

import com.nordavan.camera.data.db.MediaFileDao;
import com.nordavan.camera.data.db.RumbleDatabase;

public final class DaoFactory implements e.c.b<MediaFileDao> {
  private final AppModule module;

  /**
   * The DAO is derived from the database, so databaseProvider is read on every get() instead of a
   * database being held.
   */
  private final g.a.a<RumbleDatabase> databaseProvider;

  public DaoFactory(AppModule module, g.a.a<RumbleDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  public static DaoFactory create(AppModule module, g.a.a<RumbleDatabase> databaseProvider) {
    return new DaoFactory(module, databaseProvider);
  }

  /**
   * Static so the component can supply its own database. The module creates the DAO, and the
   * result goes through e.c.c_2.a.
   */
  public static MediaFileDao provideDao(AppModule instance, RumbleDatabase database) {
    return e.c.c_2.a(instance.provideDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MediaFileDao get() {
    return provideDao(module, databaseProvider.get());
  }
}
