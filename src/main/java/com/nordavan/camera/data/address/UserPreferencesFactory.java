package com.nordavan.camera.data.address;

import com.google.gson.Gson;

import com.nordavan.camera.data.PersistentCookieJar;

public final class UserPreferencesFactory implements dagger.internal.Factory<UserPreferences> {
  private final javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> sourceProvider;
  private final javax.inject.Provider<Gson> gsonProvider;
  private final javax.inject.Provider<PersistentCookieJar> cacheProvider;

  public UserPreferencesFactory(javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> sourceProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<PersistentCookieJar> cacheProvider) {
    this.sourceProvider = sourceProvider;
    this.gsonProvider = gsonProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public UserPreferences get() {
    // All three providers are queried on every get, so dependencies are resolved per call.
    return newInstance(sourceProvider.get(), gsonProvider.get(), cacheProvider.get());
  }

  public static UserPreferencesFactory create(javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> sourceProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<PersistentCookieJar> cacheProvider) {
    return new UserPreferencesFactory(sourceProvider, gsonProvider, cacheProvider);
  }

  /**
   * Arguments pass in the UserPreferences constructor order: source, gson, cache.
   */
  public static UserPreferences newInstance(com.f2prateek.rx.preferences2.RxSharedPreferences source, Gson gson, PersistentCookieJar cache) {
    return new UserPreferences(source, gson, cache);
  }
}
