package com.nordavan.camera.di;

import com.nordavan.camera.data.remote.UploadService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;
import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class MediaManagerFactory implements Factory<UploadService> {
    private final NetworkModule module;
    private final Provider<Retrofit> service;
    private final Provider<OkHttpClient> client;

    public MediaManagerFactory(NetworkModule module, Provider<Retrofit> service, Provider<OkHttpClient> client) {
        this.module = module;
        this.service = service;
        this.client = client;
    }

    @Override
    public UploadService get() {
        // service is resolved before client, and both are resolved on every get().
        return provideMediaManager(module, service.get(), client.get());
    }

    public static MediaManagerFactory create(NetworkModule module, Provider<Retrofit> service, Provider<OkHttpClient> client) {
        return new MediaManagerFactory(module, service, client);
    }

    /**
     * Argument order must match provideRumbleUploadApi, which takes both the Retrofit instance and the
     * client. A null result throws immediately.
     */
    public static UploadService provideMediaManager(NetworkModule instance, Retrofit service, OkHttpClient client) {
        UploadService uploadService = instance.provideRumbleUploadApi(service, client);
        Preconditions.checkNotNull(uploadService, "Cannot return null from a non-@Nullable @Provides method");
        return uploadService;
    }
}
