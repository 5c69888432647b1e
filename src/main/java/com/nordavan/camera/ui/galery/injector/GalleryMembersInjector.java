/*
 * Stores the given VideoRepository in the videosRepository field of a BaseVideosFragment,
 * replacing any earlier value.
 */
package com.nordavan.camera.ui.galery.injector;

import com.nordavan.camera.data.VideoRepository;

public final class GalleryMembersInjector {
  public static void injectVideosRepository(BaseVideosFragment instance, VideoRepository videosRepository) {
    instance.videosRepository = videosRepository;
  }
}
