/*
 * Saves a recorded video in the background, with IntentService running each start request on its
 * worker thread one at a time. From the path, the duration in seconds and an optional VideoSegment
 * list it builds trim ranges. It then writes one new DCIM .mp4 per range by copying or transcoding
 * the input, asks the media scanner to index each output and deletes the input file. Finally it
 * removes every preview_ directory under the app's files directory.
 */
package com.nordavan.camera.videorecorder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordavan.camera.media.format.MediaFormatTransformFactory;
import com.nordavan.camera.media2.MediaTrimTime;
import com.nordavan.camera.media2.VideoTranscoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SaveVideoIntentService extends IntentService {

    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_DURATION = "extra_duration";
    private static final String EXTRA_SEGMENTS = "extra_segments";


    /**
     * Starts the service with a path and a length in seconds; no segment list is added, so the
     * service saves one range covering that length.
     */
    public static void enqueueSave(@NonNull Context context, @NonNull String path, long length) {
        Intent i = new Intent(context, SaveVideoIntentService.class);
        i.putExtra(EXTRA_PATH, path);
        i.putExtra(EXTRA_DURATION, length);
        context.startService(i);
    }

    public SaveVideoIntentService() {
        super(SaveVideoIntentService.class.getSimpleName());
    }

    private String createOutputPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/Rumble-" + System.currentTimeMillis() + ".mp4";
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String path = intent.getStringExtra(EXTRA_PATH);
            long length = intent.getLongExtra(EXTRA_DURATION, Long.MAX_VALUE);
            ArrayList<VideoSegment> segments = intent.getParcelableArrayListExtra(EXTRA_SEGMENTS);

            Timber.d("onHandleIntent(): %s length: %d", path, length);
            Timber.d("onHandleIntent(): seg: %s", segments);

            // These steps run in sequence on the worker thread; previews are removed even after a
            // transcoding error, because transcodeVideos catches its own IOException and
            // InterruptedException.
            List<MediaTrimTime> trimTimes = buildSegments(length, segments);
            transcodeVideos(path, trimTimes);
            deleteCameraPreviews();
        }
    }

    private List<MediaTrimTime> buildSegments(long length, ArrayList<VideoSegment> segments) {
        if (segments == null) {
            segments = new ArrayList<>();
        }

        // One slot per segment, plus one for the single whole-length range used when the list is
        // empty.
        List<MediaTrimTime> trimTimes = new ArrayList<>(segments.size() + 1);

        if (segments.size() == 0) {
            // One range of length seconds; TimeUnit saturates on overflow, so a missing duration
            // extra (Long.MAX_VALUE) stays Long.MAX_VALUE in microseconds.
            trimTimes.add(new MediaTrimTime(TimeUnit.SECONDS.toMicros(length)));
        }

        for (VideoSegment s : segments) {
            // Units differ: the duration is in seconds and the start is in milliseconds. For
            // example, a start of 1500 and a duration of 3 give the range 1,500,000 to 4,500,000 µs.
            trimTimes.add(new MediaTrimTime(TimeUnit.SECONDS.toMicros(s.getDuration()),
                    TimeUnit.MILLISECONDS.toMicros(s.getStart()) + TimeUnit.SECONDS.toMicros(s.getDuration())));
        }

        return trimTimes;
    }

    private void transcodeVideos(String path, List<MediaTrimTime> trimTimes) {
        VideoTranscoder transcoder = new VideoTranscoder();
        try {
            File inputFile = new File(path);
            // Each range gets its own output file and its own input stream, so every range reads
            // the input from its start.
            for (MediaTrimTime t : trimTimes) {
                String outputPath = createOutputPath();
                try (FileInputStream inputStream = new FileInputStream(inputFile)) {
                    if (t.getDurationUs() == Long.MAX_VALUE) {
                        // no trimming requested: copy the file as is
                        copyStream(inputStream, outputPath);
                    } else {
                        // The descriptor stays valid only while the stream is open; the
                        // try-with-resources block closes it after transcode returns.
                        transcoder.setInputFileDescriptor(inputStream.getFD());
                        transcoder.setProgressListener(new VideoTranscoder.ProgressListener() {
                            @Override
                            public void onProgress(double progress) {
                                Timber.d("onProgress(): %f", progress);
                            }
                        });
                        transcoder.transcode(outputPath, MediaFormatTransformFactory.create(), t);
                    }
                }


                // Asks the media scanner to index the new file so it appears in the device's media
                // collections.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(outputPath))));
            }
            //noinspection ResultOfMethodCallIgnored
            inputFile.delete(); // Delete the original file
        } catch (InterruptedException | IOException e) {
            // An exception stops the remaining ranges and skips deleting the input, since the
            // delete comes after the loop.
            Timber.e(e, "tanscodeVideos():");
        }
    }

    /**
     * The caller owns the input stream and closes it; the output is closed here on every path.
     */
    private void copyStream(FileInputStream in, String path) throws IOException {
        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
        try (OutputStream out = new FileOutputStream(path)) {
            int len;
            byte[] b = new byte[1024];
            while ((len = in.read(b)) != -1){
                out.write(b, 0, len);
            }
            out.flush();
        }
    }

    /**
     * Only one level is cleared: plain files inside each preview_ directory are deleted, then the
     * directory itself; a nested directory makes File.delete fail, so the parent stays and nothing
     * is logged.
     */
    private void deleteCameraPreviews() {
        File filesDir = getFilesDir();
        for (String path : filesDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.startsWith("preview_");
            }
        })) {
            File cameraPreviewsDir = new File(filesDir, path);
            if (cameraPreviewsDir.isDirectory()) {
                for (String file : cameraPreviewsDir.list()) {
                    new File(cameraPreviewsDir, file).delete();
                }
                if (cameraPreviewsDir.delete()) {
                    Timber.d("deleteCameraPreview(): deleted: %s", path);
                }
            }
        }
    }
}
