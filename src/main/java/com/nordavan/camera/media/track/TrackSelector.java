/*
 * Walks an extractor's tracks in index order and keeps the first whose MIME type starts with
 * "video/" and the first starting with "audio/", along with their formats. The loop stops once
 * both are found. If either is missing, it throws IllegalArgumentException, so a returned
 * SelectedTracks always has two non-negative indices.
 */
package com.nordavan.camera.media.track;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class TrackSelector {
    public static class SelectedTracks {
        public int videoTrackIndex;
        public int audioTrackIndex;
        public MediaFormat videoFormat;
        public MediaFormat audioFormat;

        /**
         * Private, so only selectTracks can create instances.
         */
        private SelectedTracks() {}
    }

    public static SelectedTracks selectTracks(final MediaExtractor source) {
        SelectedTracks selected = new SelectedTracks();
        // -1 means "not found yet"; the loop checks both for < 0 before taking a track.
        selected.videoTrackIndex = -1;
        selected.audioTrackIndex = -1;

        int numTracks = source.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = source.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Later tracks of an already found kind are skipped: tracks video, video, audio give
            // indices 0 and 2.
            if (selected.videoTrackIndex < 0 && mime.startsWith("video/")) {
                selected.videoTrackIndex = i;
                selected.videoFormat = format;
            } else if (selected.audioTrackIndex < 0 && mime.startsWith("audio/")) {
                selected.audioTrackIndex = i;
                selected.audioFormat = format;
            }

            if (selected.videoTrackIndex >= 0 && selected.audioTrackIndex >= 0) {
                break;
            }
        }

        if (selected.videoTrackIndex < 0 || selected.audioTrackIndex < 0) {
            throw new IllegalArgumentException("extractor does not contain video and/or audio tracks.");
        }

        return selected;
    }
}
