package com.nordavan.camera.ui.videodetails;

import com.nordavan.camera.data.db.MediaFileDao;
import com.nordavan.camera.data.db.MediaFileMapper;

/**
 * Static setters write straight into the activity's fields, so those fields must stay visible to
 * this package.
 */
public final class VideoDetailsActivityInjector {

  public static void injectDatabase(VideoDetailsActivity instance, MediaFileDao database) {
    instance.mediaFileDao = database;
  }

  /**
   * The mapper goes into the field named mediaDatabase, not into mediaFileDao.
   */
  public static void injectVideoDao(VideoDetailsActivity instance, MediaFileMapper videoDao) {
    instance.mediaDatabase = videoDao;
  }

  public static void injectDetailsCallback(VideoDetailsActivity instance, VideoDetailsPresenter presenter) {
    instance.presenter = presenter;
  }
}
