package com.nordavan.camera.di;

import com.nordavan.camera.utils.StreamProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class FileUtilsFactory implements Factory<StreamProvider> {
    private final NetworkModule module;

    public FileUtilsFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public StreamProvider get() {
        return provideUtils(module);
    }

    public static FileUtilsFactory create(NetworkModule module) {
        return new FileUtilsFactory(module);
    }

    /**
     * Delegates to the module's provideSchedulerProvider and returns it as a StreamProvider. A
     * null result throws instead of being injected.
     */
    public static StreamProvider provideUtils(NetworkModule instance) {
        StreamProvider provider = instance.provideSchedulerProvider();
        Preconditions.checkNotNull(provider, "Cannot return null from a non-@Nullable @Provides method");
        return provider;
    }
}
