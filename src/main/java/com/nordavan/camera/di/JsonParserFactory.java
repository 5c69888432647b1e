/*
 * Obtains a JsonParser from NetworkModule and throws if the module returns null; the class keeps
 * no state of its own.
 */
package com.nordavan.camera.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JsonParserFactory {

    public static com.google.gson.JsonParser provideJsonParser(NetworkModule module) {
        com.google.gson.JsonParser parser = module.provideJsonParser();
        Preconditions.checkNotNull(parser, "Cannot return null from a non-@Nullable @Provides method");
        return parser;
    }
}
