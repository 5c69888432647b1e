/*
 * Assigns the upload service and the server preferences into a VideoInfoPresenter's fields. These
 * are the two dependencies that the factory does not pass to its constructor.
 */
package com.nordavan.camera.ui.upload.videoinfo;

import com.nordavan.camera.data.ServerPreferences;
import com.nordavan.camera.data.remote.UploadService;

public final class VideoInfoPresenterInjector {
  public static void injectUploadApi(VideoInfoPresenter instance, UploadService uploadApi) {
    instance.uploadApi = uploadApi;
  }

  public static void injectServerStore(VideoInfoPresenter instance,
      ServerPreferences serverStore) {
    instance.serverStore = serverStore;
  }
}
