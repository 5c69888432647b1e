/*
 * Fills four fields of a ThumbnailPickerActivity (upload service, server preferences, presenter
 * and media file repository), each through its own static method. The methods only assign, so they
 * may run in any order. Calling one twice simply replaces the earlier value.
 */
package com.nordavan.camera.ui.upload.thumbnailpicker;

import com.nordavan.camera.data.ServerPreferences;
import com.nordavan.camera.data.di.MediaFileRepository;
import com.nordavan.camera.data.remote.UploadService;

public final class ThumbnailPickerActivityInjector {
  public static void injectUploadService(ThumbnailPickerActivity instance,
      UploadService uploadService) {
    instance.uploadService = uploadService;
  }

  public static void injectServerStore(ThumbnailPickerActivity instance, ServerPreferences serverStore) {
    instance.serverStore = serverStore;
  }

  public static void injectPresenter(ThumbnailPickerActivity instance,
      ThumbnailPickerPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectVideoStore(ThumbnailPickerActivity instance,
      MediaFileRepository videoStore) {
    instance.videoStore = videoStore;
  }
}
