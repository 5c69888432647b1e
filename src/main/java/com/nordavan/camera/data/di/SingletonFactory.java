package com.nordavan.camera.data.di;

public final class SingletonFactory implements dagger.internal.Factory<MediaFileRepository> {
  @Override
  public MediaFileRepository get() {
    return createInstance();
  }

  public static SingletonFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static MediaFileRepository createInstance() {
    return new MediaFileRepository();
  }

  /**
   * The holder class delays creating the shared factory until getInstance first runs.
   */
  private static final class SingletonHolder {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
  }
}
