package com.nordavan.camera.di;

/**
 * Takes only the module as input. get() asks the module again on every call.
 */
public final class SqlBriteFactory implements e.c.b<d.i.b.d_2> {
  private final AppModule module;

  public SqlBriteFactory(AppModule module) {
    this.module = module;
  }

  public static SqlBriteFactory create(AppModule module) {
    return new SqlBriteFactory(module);
  }

  public static d.i.b.d_2 provideSqlBrite(AppModule instance) {
    return e.c.c_2.a(instance.provideSqlBrite(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public d.i.b.d_2 get() {
    return provideSqlBrite(module);
  }
}
