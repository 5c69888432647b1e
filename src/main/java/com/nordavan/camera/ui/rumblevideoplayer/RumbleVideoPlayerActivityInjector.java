/*
 * Puts a DeleteVideoPresenter and a VideoRepository into the matching fields of a
 * RumbleVideoPlayerActivity. Each static method sets one field and nothing else.
 */
package com.nordavan.camera.ui.rumblevideoplayer;

import com.nordavan.camera.data.VideoRepository;

public final class RumbleVideoPlayerActivityInjector {
  public static void injectPresenter(RumbleVideoPlayerActivity instance,
      DeleteVideoPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectVideosRepository(RumbleVideoPlayerActivity instance,
      VideoRepository videosRepository) {
    instance.videosRepository = videosRepository;
  }
}
