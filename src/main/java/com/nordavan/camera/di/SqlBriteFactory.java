/*
 * Supplies the module's SqlBrite, rejecting a null result; it needs no other dependencies.
 */
package com.nordavan.camera.di;

public final class SqlBriteFactory implements dagger.internal.Factory<com.squareup.sqlbrite3.SqlBrite> {
  private final AppModule module;

  public SqlBriteFactory(AppModule module) {
    this.module = module;
  }

  public static SqlBriteFactory create(AppModule module) {
    return new SqlBriteFactory(module);
  }

  /**
   * Static so callers can skip the factory; each call asks the module again and throws a
   * NullPointerException with this message on null.
   */
  public static com.squareup.sqlbrite3.SqlBrite provideSqlBrite(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideSqlBrite(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.squareup.sqlbrite3.SqlBrite get() {
    return provideSqlBrite(module);
  }
}
