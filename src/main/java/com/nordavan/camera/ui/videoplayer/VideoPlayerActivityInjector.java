/*
 * Static setters that assign a FirstStartPreferences store and a VideoPlayerPresenter to a
 * VideoPlayerActivity's fields, replacing whatever was there.
 */
package com.nordavan.camera.ui.videoplayer;

import com.nordavan.camera.data.FirstStartPreferences;

public final class VideoPlayerActivityInjector {
    public static void injectFirstStartStore(VideoPlayerActivity instance, FirstStartPreferences firstStartStore) {
        instance.firstStartStore = firstStartStore;
    }

    public static void injectPresenter(VideoPlayerActivity instance, VideoPlayerPresenter presenter) {
        instance.presenter = presenter;
    }
}
