package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;
import com.nordavan.camera.data.PersistentCookieJar;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import i.x;
import javax.inject.Provider;

/**
 * Needs the app and the cookie jar; the jar itself is built from the app and Gson by
 * MediaStoreFactory.
 */
public final class ApiClientFactory implements Factory<x> {
    private final NetworkModule module;
    private final Provider<RumbleApp> app;
    private final Provider<PersistentCookieJar> store;

    public ApiClientFactory(NetworkModule module, Provider<RumbleApp> app, Provider<PersistentCookieJar> store) {
        this.module = module;
        this.app = app;
        this.store = store;
    }

    @Override
    public x get() {
        return provideApiClient(module, app.get(), store.get());
    }

    public static ApiClientFactory create(NetworkModule module, Provider<RumbleApp> app, Provider<PersistentCookieJar> store) {
        return new ApiClientFactory(module, app, store);
    }

    /**
     * All client settings live in the module method; this only passes the app and cookie jar
     * through and rejects a null result.
     */
    public static x provideApiClient(NetworkModule instance, RumbleApp app, PersistentCookieJar store) {
        x okHttpClient = instance.provideOkHttpClient(app, store);
        Preconditions.checkNotNull(okHttpClient, "Cannot return null from a non-@Nullable @Provides method");
        return okHttpClient;
    }
}
