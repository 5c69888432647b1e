/*
 * Supplies a PersistentCookieJar for injection. Each call to get() resolves the app and Gson
 * providers and passes them to the jar's constructor, so every call builds a new jar unless the
 * caller keeps the one it got.
 */
package com.nordavan.camera.data;

import com.google.gson.Gson;
import com.nordavan.camera.RumbleApp;
import dagger.internal.Factory;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PersistentCookieJarFactory implements Factory<PersistentCookieJar> {
    private final Provider<RumbleApp> app;
    private final Provider<Gson> gson;

    public PersistentCookieJarFactory(Provider<RumbleApp> app, Provider<Gson> gson) {
        this.app = app;
        this.gson = gson;
    }

    @Override
    public PersistentCookieJar get() {
        return newPersistentCookieJar(app.get(), gson.get());
    }

    public static PersistentCookieJarFactory create(Provider<RumbleApp> app, Provider<Gson> gson) {
        return new PersistentCookieJarFactory(app, gson);
    }

    public static PersistentCookieJar newPersistentCookieJar(RumbleApp app, Gson gson) {
        return new PersistentCookieJar(app, gson);
    }
}
