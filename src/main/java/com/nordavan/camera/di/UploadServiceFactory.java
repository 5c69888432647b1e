/*
 * Supplies the UploadService by resolving a Retrofit instance and an OkHttpClient on each call to
 * get() and passing both to NetworkModule.provideRumbleUploadApi, which builds the service; a null
 * result is rejected before it is returned.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.data.remote.UploadService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import javax.inject.Provider;
import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class UploadServiceFactory implements Factory<UploadService> {
    private final NetworkModule module;
    /**
     * Provides the Retrofit instance, which get() passes to the module ahead of the client.
     */
    private final Provider<Retrofit> service;
    private final Provider<OkHttpClient> client;

    public UploadServiceFactory(NetworkModule module, Provider<Retrofit> service, Provider<OkHttpClient> client) {
        this.module = module;
        this.service = service;
        this.client = client;
    }

    @Override
    public UploadService get() {
        // Both providers are resolved on every call, so whether the same Retrofit and client are
        // reused depends on the providers given to create.
        return provideRumbleUploadApi(module, service.get(), client.get());
    }

    public static UploadServiceFactory create(NetworkModule module, Provider<Retrofit> service, Provider<OkHttpClient> client) {
        return new UploadServiceFactory(module, service, client);
    }

    /**
     * Argument order must match provideRumbleUploadApi, which takes both the Retrofit instance and the
     * client. A null result throws immediately.
     */
    public static UploadService provideRumbleUploadApi(NetworkModule instance, Retrofit service, OkHttpClient client) {
        UploadService uploadService = instance.provideRumbleUploadApi(service, client);
        Preconditions.checkNotNull(uploadService, "Cannot return null from a non-@Nullable @Provides method");
        return uploadService;
    }
}
