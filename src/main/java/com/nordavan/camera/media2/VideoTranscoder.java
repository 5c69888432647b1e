package com.nordavan.camera.media2;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import androidx.annotation.NonNull;

import com.nordavan.camera.media.error.MediaConfigException;
import com.nordavan.camera.media.format.MediaFormatTransform;
import com.nordavan.camera.media.track.TrackSelector;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Copies the [startUs, endUs) range of a video (its first video and first audio track) into an
 * mp4 file without re-encoding. The cut starts at the key frame before startUs. transcode runs on
 * the calling thread and returns once the output file is complete.
 */
public class VideoTranscoder {
    private static final long SLEEP_TO_WAIT_TRACK_MS = 10;

    /**
     * progress runs from 0 to 1, reported on the transcoding thread.
     */
    public interface ProgressListener {
        void onProgress(double progress);
    }

    private FileDescriptor inputFileDescriptor;
    private ProgressListener progressListener;

    public void setInputFileDescriptor(FileDescriptor inputFileDescriptor) {
        this.inputFileDescriptor = inputFileDescriptor;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Writes trim's range of the input to outputPath. The transform may only pass formats through
     * (return null or the source format): samples are copied as they are.
     */
    public void transcode(@NonNull String outputPath, @NonNull MediaFormatTransform transform,
                          @NonNull MediaTrimTime trim) throws IOException, InterruptedException {
        if (inputFileDescriptor == null) {
            throw new IllegalStateException("Input file descriptor is not set.");
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputFileDescriptor);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(readRotation());

            TrackSelector.SelectedTracks selected = TrackSelector.selectTracks(extractor);
            checkPassThrough(transform.transformVideoFormat(selected.videoFormat), selected.videoFormat);
            checkPassThrough(transform.transformAudioFormat(selected.audioFormat), selected.audioFormat);

            QueuedMuxer queuedMuxer = new QueuedMuxer(muxer, (videoFormat, audioFormat) -> { });
            Track videoTrack = new ExtractorTrack(extractor, selected.videoTrackIndex, queuedMuxer,
                    QueuedMuxer.TrackType.VIDEO, trim.getEndUs());
            Track audioTrack = new ExtractorTrack(extractor, selected.audioTrackIndex, queuedMuxer,
                    QueuedMuxer.TrackType.AUDIO, trim.getEndUs());
            extractor.selectTrack(selected.videoTrackIndex);
            extractor.selectTrack(selected.audioTrackIndex);
            long startUs = trim.getStartUs();
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            runPipelines(videoTrack, audioTrack, startUs, trim.getDurationUs());
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * Both tracks read from one extractor, so each pass asks both: a track only steps when the
     * extractor's next sample is its own, and an ended track still skips its leftover samples.
     */
    private void runPipelines(Track videoTrack, Track audioTrack, long startUs, long durationUs)
            throws InterruptedException {
        while (!(videoTrack.isEnded() && audioTrack.isEnded())) {
            boolean stepped = videoTrack.readSample();
            stepped |= audioTrack.readSample();
            if (progressListener != null && durationUs > 0) {
                long doneUs = Math.min(videoTrack.getLastTimeUs(), audioTrack.getLastTimeUs()) - startUs;
                progressListener.onProgress(Math.min(1.0, Math.max(0.0, doneUs / (double) durationUs)));
            }
            if (!stepped) {
                Thread.sleep(SLEEP_TO_WAIT_TRACK_MS);
            }
        }
        if (progressListener != null) {
            progressListener.onProgress(1.0);
        }
    }

    private int readRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputFileDescriptor);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing to free
            }
        }
    }

    private static void checkPassThrough(MediaFormat output, MediaFormat source) {
        if (output != null && output != source) {
            throw new MediaConfigException("Only pass-through is supported, got " + output);
        }
    }
}
