package com.nordavan.camera.di;

import com.nordavan.camera.data.remote.ApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

@SuppressWarnings("unchecked")
public final class ApiServiceFactory implements Factory<ApiService> {
    private final NetworkModule module;
    private final Provider<Retrofit> provider;

    public ApiServiceFactory(NetworkModule module, Provider<Retrofit> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public ApiService get() {
        // Both the module and the Retrofit instance are resolved on every get(); any reuse of one
        // instance comes from the provider passed in.
        return provideRumbleApi(module, provider.get());
    }

    public static ApiServiceFactory create(NetworkModule module, Provider<Retrofit> provider) {
        return new ApiServiceFactory(module, provider);
    }

    /**
     * Builds ApiService from the Retrofit instance. A null from the module throws here, not later at the
     * point of use.
     */
    public static ApiService provideRumbleApi(NetworkModule instance, Retrofit service) {
        ApiService apiService = instance.provideRumbleApi(service);
        Preconditions.checkNotNull(apiService, "Cannot return null from a non-@Nullable @Provides method");
        return apiService;
    }
}
