/*
 * Pulls evenly spaced frames from a video on a background task and passes each one to a callback
 * with the frame spacing in milliseconds, scaled to a square when the size computation succeeds;
 * it also builds timestamped .mp4 paths in the public DCIM directory. Retriever failures go to the
 * default uncaught exception handler, and the retriever is released in every case.
 */
package com.nordavan.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

public class VideoFrameExtractor {

    public static void extractFrames(Context context, Uri videoIdentifier, int maxSize, long from, long to, TwoArgCallback<Bitmap, Integer> frameCallback) {
        BackgroundTasks.enqueue(new BackgroundTasks.Task("", 0L, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, videoIdentifier);
                    // Whole seconds in the range; the cast happens before the division, so 10,500
                    // ms gives 10. It divides the usable width when scaling.
                    int length = (int) (to - from) / 1000;
                    // Spacing in ms so that the first frame is at from and the last at or just
                    // before to; from 0, to 10,000 and maxSize 11 give 1,000.
                    long durationInterval = (to - from) / (maxSize - 1);

                    for (long i = 0; i < maxSize; ++i) {
                        long timeMs = from + durationInterval * i;
                        // getFrameAtTime takes microseconds, hence the factor of 1000; it returns
                        // the nearest sync frame rather than the exact time.
                        Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            try {
                                // A failing size computation only skips the scaling of this frame
                                int outWidth = (ScreenSizes.getScreenWidth(context) - DisplayUtils.dpToPx(context, 35) * 2) / length;
                                int outHeight = (ScreenSizes.getScreenWidth(context) - DisplayUtils.dpToPx(context, 35) * 2) / length;
                                frame = Bitmap.createScaledBitmap(frame, outWidth, outHeight, false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            frameCallback.accept(frame, (int) durationInterval);
                        }
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                } finally {
                    MediaUtils.release(retriever);
                }
            }
        });
    }

    public static String newOutputPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/Rumble-" + System.currentTimeMillis() + ".mp4";
    }
}
