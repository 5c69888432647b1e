package com.nordavan.camera.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JsonParserFactory implements Factory<com.google.gson.o> {

    /**
     * Static access only; a null parser from the module throws immediately.
     */
    public static com.google.gson.o provideJsonParser(NetworkModule module) {
        com.google.gson.o parser = module.provideJsonParser();
        Preconditions.checkNotNull(parser, "Cannot return null from a non-@Nullable @Provides method");
        return parser;
    }
}
