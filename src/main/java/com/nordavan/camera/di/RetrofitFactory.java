package com.nordavan.camera.di;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;
import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class RetrofitFactory implements Factory<Retrofit> {
    private final NetworkModule module;
    private final Provider<OkHttpClient> client;
    private final Provider<Gson> gson;

    public RetrofitFactory(NetworkModule module, Provider<OkHttpClient> client, Provider<Gson> gson) {
        this.module = module;
        this.client = client;
        this.gson = gson;
    }

    @Override
    public Retrofit get() {
        return provideRetrofit(module, client.get(), gson.get());
    }

    public static RetrofitFactory create(NetworkModule module, Provider<OkHttpClient> client, Provider<Gson> gson) {
        return new RetrofitFactory(module, client, gson);
    }

    /**
     * The Retrofit instance built here from the OkHttpClient client and Gson feeds both the ApiService and
     * UploadService factories. A null therefore throws before either of them is built.
     */
    public static Retrofit provideRetrofit(NetworkModule instance, OkHttpClient client, Gson gson) {
        Retrofit service = instance.provideRetrofit(client, gson);
        Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return service;
    }
}
