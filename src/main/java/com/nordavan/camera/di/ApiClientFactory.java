/*
 * Supplies the OkHttpClient by passing the resolved app and cookie jar to
 * NetworkModule.provideOkHttpClient. Each call to get() resolves both providers and returns
 * whatever the module builds, and a null result is rejected.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.RumbleApp;
import com.nordavan.camera.data.PersistentCookieJar;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;

/**
 * Needs the app and the cookie jar; the jar itself is built from the app and Gson by
 * PersistentCookieJarFactory.
 */
public final class ApiClientFactory implements Factory<OkHttpClient> {
    /**
     * Holds the module whose method builds the client; this class only gathers that method's
     * inputs.
     */
    private final NetworkModule module;
    private final Provider<RumbleApp> app;
    private final Provider<PersistentCookieJar> cookieJar;

    public ApiClientFactory(NetworkModule module, Provider<RumbleApp> app, Provider<PersistentCookieJar> cookieJar) {
        this.module = module;
        this.app = app;
        this.cookieJar = cookieJar;
    }

    @Override
    public OkHttpClient get() {
        return provideApiClient(module, app.get(), cookieJar.get());
    }

    public static ApiClientFactory create(NetworkModule module, Provider<RumbleApp> app, Provider<PersistentCookieJar> cookieJar) {
        return new ApiClientFactory(module, app, cookieJar);
    }

    public static OkHttpClient provideApiClient(NetworkModule instance, RumbleApp app, PersistentCookieJar cookieJar) {
        OkHttpClient okHttpClient = instance.provideOkHttpClient(app, cookieJar);
        // If the module returns null, this throws a NullPointerException with the message here,
        // instead of letting the null reach code that uses the client.
        Preconditions.checkNotNull(okHttpClient, "Cannot return null from a non-@Nullable @Provides method");
        return okHttpClient;
    }
}
