/*
 * Holds back samples until both video and audio formats are known, since MediaMuxer needs every
 * track added before start and accepts samples only after start. Each setFormat stores a format
 * and tries startIfReady. Once both formats exist, it notifies the listener, adds the video track
 * and then the audio track, starts the muxer, and replays the queued samples in arrival order from
 * one shared byte buffer. Before that, writeSample copies each sample's bytes into that buffer and
 * keeps its type, size, time and flags in pendingSamples; afterwards it writes straight through.
 */
package com.nordavan.camera.media2;

import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a way to delay muxer.start() until both the audio and video formats are known.
 */
public class QueuedMuxer {
    public interface OutputFormatListener {
        void onOutputFormatDetermined(@NonNull MediaFormat videoFormat,
                                      @NonNull MediaFormat audioFormat);
    }

    public enum TrackType {VIDEO, AUDIO}

    private final MediaMuxer muxer;
    private final OutputFormatListener listener;

    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * Track indices are only meaningful after startIfReady has added both tracks.
     */
    private int audioTrackIndex;
    private int videoTrackIndex;

    private ByteBuffer buffer;

    private boolean started;
    private final List<SampleInfo> pendingSamples;

    public QueuedMuxer(MediaMuxer muxer, OutputFormatListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        this.pendingSamples = new ArrayList<>();
    }

    public void setFormat(TrackType trackType, MediaFormat format) {
        switch (trackType) {
            case VIDEO:
                videoFormat = format;
                break;
            case AUDIO:
                audioFormat = format;
                break;
            default:
                throw new AssertionError();
        }

        startIfReady();
    }

    private void startIfReady() {
        if (videoFormat == null || audioFormat == null) {
            return;
        }

        // The listener sees both formats before any track is added to the muxer.
        listener.onOutputFormatDetermined(videoFormat, audioFormat);

        videoTrackIndex = muxer.addTrack(videoFormat);
        Log.v("QueuedMuxer", "Added track #" + videoTrackIndex + " with " +
                videoFormat.getString(MediaFormat.KEY_MIME) + " to muxer");
        audioTrackIndex = muxer.addTrack(audioFormat);
        Log.v("QueuedMuxer", "Added track #" + audioTrackIndex + " with " +
                audioFormat.getString(MediaFormat.KEY_MIME) + " to muxer");

        muxer.start();
        started = true;

        // With nothing queued the buffer is still null, so an empty one stands in to keep flip and
        // the log call valid.
        if (buffer == null) {
            buffer = ByteBuffer.allocate(0);
        }
        // Flip turns the written bytes into the readable range; queued samples of 100 and 300
        // bytes give limit 400 and replay offsets 0 and 100.
        buffer.flip();
        Log.v("QueuedMuxer", "Output format determined, writing " + pendingSamples.size() +
                " samples / " + buffer.limit() + " bytes to muxer.");

        final BufferInfo bufferInfo = new BufferInfo();
        int offset = 0;
        for (SampleInfo sampleInfo : pendingSamples) {
            sampleInfo.writeTo(bufferInfo, offset);
            muxer.writeSampleData(getTrackIndex(sampleInfo.trackType), buffer, bufferInfo);
            offset += sampleInfo.size;
        }
        pendingSamples.clear();
        // Dropping the buffer matches the started path, which never queues again.
        buffer = null;
    }

    public void writeSample(TrackType trackType, ByteBuffer byteBuf, BufferInfo bufferInfo) {
        if (started) {
            muxer.writeSampleData(getTrackIndex(trackType), byteBuf, bufferInfo);
            return;
        }

        // Limit and position are set on the caller's buffer so put copies just offset to offset
        // plus size, leaving that buffer advanced to its new limit.
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        if (buffer == null) {
            // All queued samples share this 64 KiB buffer; put throws BufferOverflowException if
            // they need more.
            buffer = ByteBuffer.allocateDirect(1024 * 64).order(ByteOrder.nativeOrder());
        }
        buffer.put(byteBuf);

        // The offset is not stored, since replay rebuilds it by summing sizes in order.
        pendingSamples.add(new SampleInfo(trackType, bufferInfo.size, bufferInfo));
    }

    private int getTrackIndex(TrackType trackType) {
        switch (trackType) {
            case VIDEO:
                return videoTrackIndex;
            case AUDIO:
                return audioTrackIndex;
            default:
                throw new AssertionError();
        }
    }

    private static class SampleInfo {
        private final TrackType trackType;
        private final int size;
        private final long timeUs;
        private final int flags;

        private SampleInfo(TrackType trackType, int size, BufferInfo bufferInfo) {
            this.trackType = trackType;
            this.size = size;
            this.timeUs = bufferInfo.presentationTimeUs;
            this.flags = bufferInfo.flags;
        }

        private void writeTo(BufferInfo bufferInfo, int offset) {
            bufferInfo.set(offset, size, timeUs, flags);
        }
    }
}
