/*
 * Sets four fields of a VideoInfoFragment: its presenter, the ApiService held as rumbleApi, the
 * server preferences and the upload preferences. Each static method performs one direct assignment
 * with no null check.
 */
package com.nordavan.camera.ui.upload.videoinfo;

import com.nordavan.camera.data.ServerPreferences;
import com.nordavan.camera.data.di.UploadPreferences;
import com.nordavan.camera.data.remote.ApiService;

public final class VideoInfoFragmentInjector {
  public static void injectPresenter(VideoInfoFragment instance, VideoInfoPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectRumbleApi(VideoInfoFragment instance, ApiService rumbleApi) {
    instance.rumbleApi = rumbleApi;
  }

  public static void injectServerStore(VideoInfoFragment instance,
      ServerPreferences serverStore) {
    instance.serverStore = serverStore;
  }

  public static void injectUploadStore(VideoInfoFragment instance, UploadPreferences uploadStore) {
    instance.uploadStore = uploadStore;
  }
}
