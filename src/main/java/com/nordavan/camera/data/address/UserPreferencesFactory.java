/*
 * Builds UserPreferences for the dependency graph from a preferences source, a Gson instance and
 * the persistent cookie jar. A factory instance holds one provider per input and resolves them in
 * get, while the static create and newInstance let a component build the factory or the object
 * directly.
 */
package com.nordavan.camera.data.address;

import com.google.gson.Gson;

import com.nordavan.camera.data.PersistentCookieJar;

public final class UserPreferencesFactory implements dagger.internal.Factory<UserPreferences> {
  private final javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> sourceProvider;
  private final javax.inject.Provider<Gson> gsonProvider;
  private final javax.inject.Provider<PersistentCookieJar> cookieJarProvider;

  /**
   * The providers are stored without being resolved, so building the factory does not itself
   * request any dependency; resolution waits for get.
   */
  public UserPreferencesFactory(javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> sourceProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<PersistentCookieJar> cookieJarProvider) {
    this.sourceProvider = sourceProvider;
    this.gsonProvider = gsonProvider;
    this.cookieJarProvider = cookieJarProvider;
  }

  @Override
  public UserPreferences get() {
    // All three providers are queried on every get, so dependencies are resolved per call.
    return newInstance(sourceProvider.get(), gsonProvider.get(), cookieJarProvider.get());
  }

  public static UserPreferencesFactory create(javax.inject.Provider<com.f2prateek.rx.preferences2.RxSharedPreferences> sourceProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<PersistentCookieJar> cookieJarProvider) {
    return new UserPreferencesFactory(sourceProvider, gsonProvider, cookieJarProvider);
  }

  /**
   * Arguments pass in the UserPreferences constructor order: source, gson, cookieJar.
   */
  public static UserPreferences newInstance(com.f2prateek.rx.preferences2.RxSharedPreferences source, Gson gson, PersistentCookieJar cookieJar) {
    return new UserPreferences(source, gson, cookieJar);
  }
}
