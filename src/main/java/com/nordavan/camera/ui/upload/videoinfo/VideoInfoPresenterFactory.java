/*
 * Builds a VideoInfoPresenter by passing its five constructor dependencies straight through, in
 * the order rumbleApi, schedulers, userMapper, mediaFileRepository, userStore. It sets no other
 * fields; uploadApi and serverStore are assigned separately through VideoInfoPresenterInjector.
 */
package com.nordavan.camera.ui.upload.videoinfo;

import com.nordavan.camera.data.address.UserPreferences;
import com.nordavan.camera.data.di.MediaFileRepository;
import com.nordavan.camera.data.mapper.UserMapper;
import com.nordavan.camera.data.remote.ApiService;
import com.nordavan.camera.utils.StreamProvider;

public final class VideoInfoPresenterFactory {
  public static VideoInfoPresenter createPresenter(ApiService rumbleApi,
      StreamProvider schedulers, UserMapper userMapper,
      MediaFileRepository mediaFileRepository, UserPreferences userStore) {
    return new VideoInfoPresenter(rumbleApi, schedulers, userMapper, mediaFileRepository, userStore);
  }
}
