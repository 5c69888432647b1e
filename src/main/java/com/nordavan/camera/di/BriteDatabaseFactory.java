package com.nordavan.camera.di;

import android.content.ContentResolver;

public final class BriteDatabaseFactory implements e.c.b<d.i.b.a> {
  private final AppModule module;

  private final g.a.a<d.i.b.d_2> sqlBriteProvider;

  private final g.a.a<ContentResolver> contentResolverProvider;

  /**
   * Holds providers rather than instances, so sqlBrite and the content resolver are fetched only
   * when get() runs.
   */
  public BriteDatabaseFactory(AppModule module, g.a.a<d.i.b.d_2> sqlBriteProvider, g.a.a<ContentResolver> contentResolverProvider) {
    this.module = module;
    this.sqlBriteProvider = sqlBriteProvider;
    this.contentResolverProvider = contentResolverProvider;
  }

  public static BriteDatabaseFactory create(AppModule module, g.a.a<d.i.b.d_2> sqlBriteProvider, g.a.a<ContentResolver> contentResolverProvider) {
    return new BriteDatabaseFactory(module, sqlBriteProvider, contentResolverProvider);
  }

  /**
   * Static so the component can pass already-fetched values. The module builds the database from
   * both inputs.
   */
  public static d.i.b.a provideBriteDatabase(AppModule instance, d.i.b.d_2 sqlBrite,
      ContentResolver contentResolver) {
    return e.c.c_2.a(instance.provideBriteDatabase(sqlBrite, contentResolver), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public d.i.b.a get() {
    // Both dependencies are fetched again on every call. Whether they are shared depends on how
    // the passed providers were wrapped.
    return provideBriteDatabase(module, sqlBriteProvider.get(), contentResolverProvider.get());
  }
}
