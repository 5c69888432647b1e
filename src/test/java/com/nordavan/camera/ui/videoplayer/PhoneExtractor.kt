/*
 * Shadows MediaExtractor with a fixed two-track clip, so code reading interleaved samples can run
 * under Robolectric. position counts samples over both tracks: even positions belong to track 0,
 * odd ones to track 1, and each pair shares one time step.
 */
package com.nordavan.camera.ui.videoplayer

import android.media.MediaExtractor
import android.media.MediaFormat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileDescriptor
import java.nio.ByteBuffer

/**
 * The phone's media extractor for a 10 s clip: a video and an audio track, one 4-byte key-frame sample
 * per track every 0.5 s, interleaved (Robolectric's own extractor selects one track at a time).
 */
@Implements(MediaExtractor::class)
class PhoneExtractor {
    private var position = 0

    @Implementation protected fun setDataSource(fd: FileDescriptor) {}
    @Implementation protected fun getTrackCount() = 2
    @Implementation protected fun getTrackFormat(index: Int): MediaFormat =
            (if (index == 0) MediaFormat.createVideoFormat("video/avc", 320, 240) else MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1))
                    .apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16) }
    @Implementation protected fun selectTrack(index: Int) {}
    /**
     * Rounds down to a step and points at its video sample: seekTo(1_250_000) gives 2 * 2 = 4,
     * track 0 at 1,000,000 us.
     */
    @Implementation protected fun seekTo(timeUs: Long, mode: Int) { position = (timeUs / STEP_US).toInt() * 2 }
    @Implementation protected fun getSampleTrackIndex() = if (position < SAMPLES) position % 2 else -1
    /**
     * From position 40 on, both getters return -1, the end-of-stream values; the last sample,
     * position 39, is track 1 at 9,500,000 us.
     */
    @Implementation protected fun getSampleTime() = if (position < SAMPLES) position / 2 * STEP_US else -1L
    @Implementation protected fun getSampleFlags() = MediaExtractor.SAMPLE_FLAG_SYNC
    /**
     * Every sample is four bytes of 1 whatever the track, and the offset is ignored.
     */
    @Implementation protected fun readSampleData(buffer: ByteBuffer, offset: Int): Int { buffer.put(ByteArray(4) { 1 }); return 4 }
    /**
     * Returns false on the step that reaches 40, matching the end the getters report.
     */
    @Implementation protected fun advance(): Boolean = ++position < SAMPLES
    @Implementation protected fun release() {}

    companion object {
        const val STEP_US = 500_000L
        const val SAMPLES = 40
    }
}
