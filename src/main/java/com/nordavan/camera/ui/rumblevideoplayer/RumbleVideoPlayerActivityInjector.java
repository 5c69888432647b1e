package com.nordavan.camera.ui.rumblevideoplayer;

import com.nordavan.camera.data.VideoRepository;

public final class RumbleVideoPlayerActivityInjector {
  public static void injectPresenter(RumbleVideoPlayerActivity instance,
      DeleteVideoPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * Stores a VideoRepository in videosRepository. The method and parameter names differ from the
   * field they fill.
   */
  public static void injectPlaybackSettings(RumbleVideoPlayerActivity instance,
      VideoRepository playbackSettings) {
    instance.videosRepository = playbackSettings;
  }
}
