/*
 * Hands out the module's AssetManager, rejecting null; the component calls the static method
 * directly rather than keeping an instance of this factory.
 */
package com.nordavan.camera.di;

import android.content.res.AssetManager;

public final class AssetManagerFactory implements dagger.internal.Factory<AssetManager> {
  public AssetManagerFactory(AppModule module) {
    this.module = module;
  }

  public static AssetManager provideAssetManager(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideAssetManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AssetManager get() {
    return provideAssetManager(module);
  }

  private final AppModule module;
}
