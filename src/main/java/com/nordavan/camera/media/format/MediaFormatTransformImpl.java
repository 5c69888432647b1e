package com.nordavan.camera.media.format;

import android.media.MediaFormat;

/**
 * Keeps both tracks as they are: null means pass-through, the samples are copied unchanged.
 */
public class MediaFormatTransformImpl implements MediaFormatTransform {
    @Override
    public MediaFormat transformVideoFormat(MediaFormat source) {
        return null;
    }

    @Override
    public MediaFormat transformAudioFormat(MediaFormat source) {
        return null;
    }
}
