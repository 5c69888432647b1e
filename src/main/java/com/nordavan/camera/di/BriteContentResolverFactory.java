/*
 * Supplies a BriteContentResolver by having AppModule's provideBriteContentResolver combine the
 * SqlBrite and ContentResolver fetched from their providers on each get call. A null result from
 * the module becomes a NullPointerException with a fixed message, so callers of get or of the
 * static provideBriteContentResolver never receive null.
 */
package com.nordavan.camera.di;

import android.content.ContentResolver;

public final class BriteContentResolverFactory implements dagger.internal.Factory<com.squareup.sqlbrite3.BriteContentResolver> {
  private final AppModule module;

  private final javax.inject.Provider<com.squareup.sqlbrite3.SqlBrite> sqlBriteProvider;

  private final javax.inject.Provider<ContentResolver> contentResolverProvider;

  public BriteContentResolverFactory(AppModule module, javax.inject.Provider<com.squareup.sqlbrite3.SqlBrite> sqlBriteProvider, javax.inject.Provider<ContentResolver> contentResolverProvider) {
    this.module = module;
    this.sqlBriteProvider = sqlBriteProvider;
    this.contentResolverProvider = contentResolverProvider;
  }

  public static BriteContentResolverFactory create(AppModule module, javax.inject.Provider<com.squareup.sqlbrite3.SqlBrite> sqlBriteProvider, javax.inject.Provider<ContentResolver> contentResolverProvider) {
    return new BriteContentResolverFactory(module, sqlBriteProvider, contentResolverProvider);
  }

  public static com.squareup.sqlbrite3.BriteContentResolver provideBriteContentResolver(AppModule instance, com.squareup.sqlbrite3.SqlBrite sqlBrite,
      ContentResolver contentResolver) {
    // The null check sits here rather than in get, so both entry points share it.
    return dagger.internal.Preconditions.checkNotNull(instance.provideBriteContentResolver(sqlBrite, contentResolver), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.squareup.sqlbrite3.BriteContentResolver get() {
    return provideBriteContentResolver(module, sqlBriteProvider.get(), contentResolverProvider.get());
  }
}
