package com.nordavan.camera.ui.videoplayer;

import com.nordavan.camera.data.FirstStartPreferences;

/**
 * Static setters assign the activity's fields directly; the activity must keep them visible to
 * this package.
 */
public final class VideoPlayerActivityInjector {
    public static void injectRepository(VideoPlayerActivity instance, FirstStartPreferences repository) {
        instance.firstStartStore = repository;
    }

    public static void injectCallback(VideoPlayerActivity instance, VideoPlayerPresenter presenter) {
        instance.presenter = presenter;
    }
}
