/*
 * Supplies MediaFileRepository objects without inputs: every caller of getInstance shares one
 * factory object, yet each get or createInstance call constructs a new repository.
 */
package com.nordavan.camera.data.di;

public final class MediaFileRepositoryFactory implements dagger.internal.Factory<MediaFileRepository> {
  @Override
  public MediaFileRepository get() {
    return createInstance();
  }

  public static MediaFileRepositoryFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static MediaFileRepository createInstance() {
    return new MediaFileRepository();
  }

  /**
   * The holder class delays creating the shared factory until getInstance first runs.
   */
  private static final class SingletonHolder {
    private static final MediaFileRepositoryFactory INSTANCE = new MediaFileRepositoryFactory();
  }
}
