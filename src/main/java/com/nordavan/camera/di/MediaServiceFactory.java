package com.nordavan.camera.di;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import i.x;
import javax.inject.Provider;
import l.u;

@SuppressWarnings("unchecked")
public final class MediaServiceFactory implements Factory<u> {
    private final NetworkModule module;
    private final Provider<x> client;
    private final Provider<Gson> gson;

    public MediaServiceFactory(NetworkModule module, Provider<x> client, Provider<Gson> gson) {
        this.module = module;
        this.client = client;
        this.gson = gson;
    }

    @Override
    public u get() {
        return provideMediaService(module, client.get(), gson.get());
    }

    public static MediaServiceFactory create(NetworkModule module, Provider<x> client, Provider<Gson> gson) {
        return new MediaServiceFactory(module, client, gson);
    }

    /**
     * The u instance built here from the x client and Gson feeds both the ApiService and
     * UploadService factories. A null therefore throws before either of them is built.
     */
    public static u provideMediaService(NetworkModule instance, x client, Gson gson) {
        u service = instance.provideRetrofit(client, gson);
        Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return service;
    }
}
