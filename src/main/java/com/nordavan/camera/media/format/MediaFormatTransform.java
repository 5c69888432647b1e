/*
 * Contract for mapping a source MediaFormat to a new one, separately for video and audio tracks.
 */
package com.nordavan.camera.media.format;

import android.media.MediaFormat;

public interface MediaFormatTransform {
    MediaFormat transformVideoFormat(MediaFormat source);

    MediaFormat transformAudioFormat(MediaFormat source);
}
