/*
 * Exposes the scheduler provider from NetworkModule as an injectable factory. get passes the
 * stored module to the static provideSchedulerProvider, which null-checks the result, so every get
 * asks the module again instead of reusing an earlier value.
 */
package com.nordavan.camera.di;

import com.nordavan.camera.utils.StreamProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class SchedulerProviderFactory implements Factory<StreamProvider> {
    private final NetworkModule module;

    /**
     * The module is held as an object rather than a provider, so every get calls the same module.
     */
    public SchedulerProviderFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public StreamProvider get() {
        return provideSchedulerProvider(module);
    }

    public static SchedulerProviderFactory create(NetworkModule module) {
        return new SchedulerProviderFactory(module);
    }

    /**
     * Delegates to the module's provideSchedulerProvider and returns it as a StreamProvider. A
     * null result throws instead of being injected.
     */
    public static StreamProvider provideSchedulerProvider(NetworkModule instance) {
        StreamProvider provider = instance.provideSchedulerProvider();
        Preconditions.checkNotNull(provider, "Cannot return null from a non-@Nullable @Provides method");
        return provider;
    }
}
