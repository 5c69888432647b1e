/*
 * Static setters that put a MediaFileDao, a MediaFileMapper and a VideoDetailsPresenter into the
 * matching non-private fields of a VideoDetailsActivity. Each call is a plain assignment with no
 * null check, and it overwrites any earlier value.
 */
package com.nordavan.camera.ui.videodetails;

import com.nordavan.camera.data.db.MediaFileDao;
import com.nordavan.camera.data.db.MediaFileMapper;

public final class VideoDetailsActivityInjector {

  public static void injectMediaFileDao(VideoDetailsActivity instance, MediaFileDao mediaFileDao) {
    instance.mediaFileDao = mediaFileDao;
  }

  public static void injectMediaFileMapper(VideoDetailsActivity instance, MediaFileMapper mediaFileMapper) {
    instance.mediaFileMapper = mediaFileMapper;
  }

  public static void injectPresenter(VideoDetailsActivity instance, VideoDetailsPresenter presenter) {
    instance.presenter = presenter;
  }
}
