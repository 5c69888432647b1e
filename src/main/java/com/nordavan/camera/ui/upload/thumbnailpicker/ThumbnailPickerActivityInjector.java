package com.nordavan.camera.ui.upload.thumbnailpicker;

import com.nordavan.camera.data.ServerPreferences;
import com.nordavan.camera.data.di.MediaFileRepository;
import com.nordavan.camera.data.remote.UploadService;

public final class ThumbnailPickerActivityInjector {
  /**
   * Method names do not match fields here. An UploadService goes into mediaRepository, and a
   * ServerPreferences into mediaStore.
   */
  public static void injectMetadataStore(ThumbnailPickerActivity instance,
      UploadService mediaRepository) {
    instance.mediaRepository = mediaRepository;
  }

  public static void injectMediaStore(ThumbnailPickerActivity instance, ServerPreferences mediaStore) {
    instance.mediaStore = mediaStore;
  }

  public static void injectPresenter(ThumbnailPickerActivity instance,
      ThumbnailPickerPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * A MediaFileRepository goes into videoStore. Match each method by parameter type, not by name.
   */
  public static void injectUploadRepository(ThumbnailPickerActivity instance,
      MediaFileRepository videoStore) {
    instance.videoStore = videoStore;
  }
}
