package com.nordavan.camera.di;

import android.content.ContentResolver;

/**
 * Supplies the content resolver from AppModule, with no other inputs.
 */
public final class ContentResolverFactory implements dagger.internal.Factory<ContentResolver> {
  private final AppModule module;

  public ContentResolverFactory(AppModule module) {
    this.module = module;
  }

  public static ContentResolverFactory create(AppModule module) {
    return new ContentResolverFactory(module);
  }

  /**
   * Static so callers can skip the factory instance. Every call asks the module again and passes
   * the result to Preconditions.checkNotNull.
   */
  public static ContentResolver provideContentResolver(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideContentResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(module);
  }
}
