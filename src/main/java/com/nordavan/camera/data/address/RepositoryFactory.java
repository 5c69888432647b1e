package com.nordavan.camera.data.address;

import com.google.gson.Gson;

import com.nordavan.camera.data.PersistentCookieJar;

public final class RepositoryFactory implements e.c.b<UserPreferences> {
  private final g.a.a<d.c.a.a.f_2> sourceProvider;
  private final g.a.a<Gson> gsonProvider;
  private final g.a.a<PersistentCookieJar> cacheProvider;

  public RepositoryFactory(g.a.a<d.c.a.a.f_2> sourceProvider, g.a.a<Gson> gsonProvider, g.a.a<PersistentCookieJar> cacheProvider) {
    this.sourceProvider = sourceProvider;
    this.gsonProvider = gsonProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public UserPreferences get() {
    // All three providers are queried on every get, so dependencies are resolved per call.
    return newInstance(sourceProvider.get(), gsonProvider.get(), cacheProvider.get());
  }

  public static RepositoryFactory create(g.a.a<d.c.a.a.f_2> sourceProvider, g.a.a<Gson> gsonProvider, g.a.a<PersistentCookieJar> cacheProvider) {
    return new RepositoryFactory(sourceProvider, gsonProvider, cacheProvider);
  }

  /**
   * Arguments pass in the UserPreferences constructor order: source, gson, cache.
   */
  public static UserPreferences newInstance(d.c.a.a.f_2 source, Gson gson, PersistentCookieJar cache) {
    return new UserPreferences(source, gson, cache);
  }
}
