package com.nordavan.camera.di;

import com.nordavan.camera.data.remote.UploadService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import i.x;
import javax.inject.Provider;
import l.u;

@SuppressWarnings("unchecked")
public final class MediaManagerFactory implements Factory<UploadService> {
    private final NetworkModule module;
    private final Provider<u> service;
    private final Provider<x> client;

    public MediaManagerFactory(NetworkModule module, Provider<u> service, Provider<x> client) {
        this.module = module;
        this.service = service;
        this.client = client;
    }

    @Override
    public UploadService get() {
        // service is resolved before client, and both are resolved on every get().
        return provideMediaManager(module, service.get(), client.get());
    }

    public static MediaManagerFactory create(NetworkModule module, Provider<u> service, Provider<x> client) {
        return new MediaManagerFactory(module, service, client);
    }

    /**
     * Argument order must match provideRumbleUploadApi, which takes both the u instance and the
     * client. A null result throws immediately.
     */
    public static UploadService provideMediaManager(NetworkModule instance, u service, x client) {
        UploadService uploadService = instance.provideRumbleUploadApi(service, client);
        Preconditions.checkNotNull(uploadService, "Cannot return null from a non-@Nullable @Provides method");
        return uploadService;
    }
}
