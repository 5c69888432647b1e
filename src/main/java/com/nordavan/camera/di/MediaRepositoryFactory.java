package com.nordavan.camera.di;

import com.nordavan.camera.data.remote.ApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import l.u;

@SuppressWarnings("unchecked")
public final class MediaRepositoryFactory implements Factory<ApiService> {
    private final NetworkModule module;
    private final Provider<u> provider;

    public MediaRepositoryFactory(NetworkModule module, Provider<u> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ApiService get() {
        // Both the module and the u instance are resolved on every get(); any reuse of one
        // instance comes from the provider passed in.
        return provideMediaRepository(module, provider.get());
    }

    public static MediaRepositoryFactory create(NetworkModule module, Provider<u> provider) {
        return new MediaRepositoryFactory(module, provider);
    }

    /**
     * Builds ApiService from the u instance. A null from the module throws here, not later at the
     * point of use.
     */
    public static ApiService provideMediaRepository(NetworkModule instance, u service) {
        ApiService apiService = instance.provideRumbleApi(service);
        Preconditions.checkNotNull(apiService, "Cannot return null from a non-@Nullable @Provides method");
        return apiService;
    }
}
