/*
 * Copies compressed samples of one MediaExtractor track straight into a QueuedMuxer, with no
 * decoding. The constructor registers the track format with the muxer and sizes a reusable direct
 * buffer from the format's max input size. Each readSample call handles at most one sample. It
 * returns false when the current sample belongs to another track, so a caller sharing one
 * extractor between tracks must switch tracks on false. End of stream is signalled when the
 * extractor runs dry or a sample reaches endTimeUs.
 */
package com.nordavan.camera.media2;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Extract data from a MediaExtractor.
 */
public class ExtractorTrack implements Track {
    private final MediaExtractor extractor;
    private final int trackIndex;
    private final QueuedMuxer muxer;
    private final QueuedMuxer.TrackType trackType;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Time of the last sample actually written; it stays 0 until one is, and is never set from an
     * end-of-stream marker.
     */
    private long lastTimeUs;
    private boolean outputDone;

    private MediaFormat format;
    private ByteBuffer buffer;
    private int maxInputSize;

    private long endTimeUs;

    /**
     * Once true, later samples of this track are advanced past without being written.
     */
    private boolean endReached;

    /**
     * Create a new ExtractorTrack.
     * The caller is responsible for releasing the extractor when done with it.
     */
    public ExtractorTrack(final MediaExtractor extractor, final int trackIndex,
                   final QueuedMuxer muxer, final QueuedMuxer.TrackType trackType,
                   final long endTimeUs) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.muxer = muxer;
        this.trackType = trackType;
        this.endTimeUs = endTimeUs;

        format = extractor.getTrackFormat(this.trackIndex);
        this.muxer.setFormat(this.trackType, format);
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        buffer = ByteBuffer.allocateDirect(maxInputSize).order(ByteOrder.nativeOrder());
    }

    @Override
    public boolean isEnded() {
        return outputDone || endReached;
    }

    @Override
    public long getLastTimeUs() {
        return lastTimeUs;
    }

    @Override
    @SuppressLint("Assert")
    public boolean readSample() {
        if (outputDone) {
            return false;
        }
        // MediaExtractor reports -1 here once every sample has been read.
        final int index = extractor.getSampleTrackIndex();
        if (index < 0) {
            // There is no sample, meaning we're done with this extractor!
            buffer.clear();
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            muxer.writeSample(trackType, buffer, bufferInfo);
            outputDone = true;
            return true;
        }
        if (index != trackIndex) {
            // Not the most elegant design, but if we're not handling this track right now, tell
            // the caller to stop.
            return false;
        }

        if(endReached) {
            extractor.advance();
            return true;
        }

        buffer.clear();
        int size = extractor.readSampleData(buffer, 0);
        // A sample at or after endTimeUs is dropped: with endTimeUs 5000000, a sample at 5000000
        // ends the track while one at 4999000 is written.
        if(extractor.getSampleTime() >= endTimeUs) {
            // Past the trim end: signal end of stream for this track
            buffer.clear();
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            muxer.writeSample(trackType, buffer, bufferInfo);
            extractor.advance();
            endReached = true;
            return true;
        }

        // Only the sync flag is carried over, mapped to the codec key-frame flag.
        final int flags = ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0)
                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        bufferInfo.set(0, size, extractor.getSampleTime(), flags);
        muxer.writeSample(trackType, buffer, bufferInfo);
        lastTimeUs = bufferInfo.presentationTimeUs;
        extractor.advance();
        return true;
    }

    @Override
    public void flush() {

    }

    @Override
    public void release() {

    }
}
