/*
 * Gives an UploadActivity its presenter and its MediaFileRepository through two static methods,
 * each overwriting one field directly.
 */
package com.nordavan.camera.ui.upload;

import com.nordavan.camera.data.di.MediaFileRepository;

public final class UploadActivityInjector {
  public static void injectPresenter(UploadActivity instance, UploadPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectVideoStore(UploadActivity instance, MediaFileRepository videoStore) {
    instance.videoStore = videoStore;
  }
}
