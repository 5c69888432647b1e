package com.nordavan.camera.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public final class MediaUtils {
    /**
     * Returns the first 16:9 size no taller than 1080, in array order. The check uses integer
     * math: 1080 * 16 / 9 = 1920 matches 1920x1080. Otherwise it returns the last entry, and an
     * empty array throws.
     */
    public static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 16 / 9 && size.getHeight() <= 1080) {
                Timber.d("chooseVideoSize(): %s", size);
                return size;
            }
        }
        Timber.e("Couldn't find any suitable video size. choices: %s", Arrays.toString(choices));
        return choices[choices.length - 1];
    }

    /**
     * Compare the given size to the target size and verify if they are of same ratio and if so
     * further compare the sizes to determine the closest match
     *
     * @param sizes       candidate choices available
     * @param minWidth    min width
     * @param minHeight   min height
     * @param aspectRatio aspect ratio
     * @return the nearest match related to aspect ratio
     */
    public static Size chooseOptimalSize(
            Size[] sizes, int minWidth, int minHeight, Size aspectRatio) {

        // collect the supported resolutions that have the requested aspect ratio
        List<Size> matchedSizes = new ArrayList<>(sizes.length);
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();

        for (Size option : sizes) {
            // Integer division can round near ratios into a match. For example, with 4:3, 640 * 3
            // / 4 = 480 matches 640x480.
            if (option.getHeight() == option.getWidth() * h / w) {
                matchedSizes.add(option);
            }
        }

        List<Size> bigEnough = new ArrayList<>(matchedSizes.size());
        for (Size option : matchedSizes) {
            if (option.getWidth() >= minWidth && option.getHeight() >= minHeight) {
                bigEnough.add(option);
            }
        }

        // pick the smallest of those, assuming we found any
        Size chosenSize = sizes[0];
        if (bigEnough.size() > 0) {
            // Picks the smallest area that meets both minimums, otherwise the largest area with
            // the ratio.
            chosenSize = Collections.min(bigEnough, new AreaComparator());
        } else if (matchedSizes.size() > 0) {
            chosenSize = Collections.max(matchedSizes, new AreaComparator());
        } else {
            Timber.e("Couldn't find any suitable preview size. choices: %s w: %d h: %d size: %s",
                    Arrays.toString(sizes), minWidth, minHeight, aspectRatio);
        }
        Timber.d("chooseOptimalSize(): %s", chosenSize);
        return chosenSize;
    }

    /**
     * Returns null when the query has no row or reports a column error; that error is logged. The
     * cursor is closed on every path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;

        try {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
        } catch (IllegalArgumentException e) {
            Timber.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Extracts frame at specified seconds from the video file in path and returns the
     * bitmap via the callback.
     */
    public static void extractFrames(
            Context context,
            String path,
            List<Integer> seconds,
            TwoArgCallback<Bitmap, Integer> videoFrameTask
    ) {
        // A null list does nothing, and the callback is never called.
        if (seconds == null) {
            return;
        }

        // With an empty key and tag, the task is not tracked and runs at once on the pool, so
        // callbacks arrive on a background thread.
        BackgroundTasks.enqueue(new BackgroundTasks.Task("", 0, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    String filePath = getPathFromUri(context, Uri.parse(path));
                    if (filePath == null) {
                        return;
                    }
                    mediaMetadataRetriever.setDataSource(filePath);
                    for (int i = 0; i < seconds.size(); i++) {
                        // Seconds are converted to microseconds, e.g. 3 becomes 3,000,000.
                        // CLOSEST_SYNC returns the nearest keyframe, which may not be at the exact
                        // time. The callback gets the list index, not the second.
                        Bitmap bitmap = mediaMetadataRetriever.
                                getFrameAtTime(seconds.get(i) * 1000000L,
                                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        videoFrameTask.accept(bitmap, i);
                    }
                } catch (IllegalStateException | NullPointerException | IllegalArgumentException ex) {
                    Timber.e(ex);
                } catch (Throwable ex) {
                    // Other throwables go to the default handler; otherwise a submitted task's
                    // exception would stay inside its Future and go unseen.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), ex);
                } finally {
                    release(mediaMetadataRetriever);
                }
            }
        });
    }

    public static void extractFrame(
            Context context,
            String path,
            Integer millis,
            TwoArgCallback<Bitmap, Integer> videoFrameTask
    ) {
        BackgroundTasks.enqueue(new BackgroundTasks.Task("", 0, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    String filePath = MediaUtils.getPathFromUri(context, Uri.parse(path));
                    if (filePath == null) {
                        return;
                    }
                    mediaMetadataRetriever.setDataSource(filePath);
                    // The value is divided by 1000 and truncated. For example, 4500 gives second
                    // 4, which is 4,000,000 µs. The callback always receives index 10.
                    int frameSecond = millis / 1000;
                    Bitmap bitmap = mediaMetadataRetriever.
                            getFrameAtTime(frameSecond * 1000000L,
                                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    videoFrameTask.accept(bitmap, 10);
                } catch (IllegalStateException ex) {
                    Timber.e(ex);
                } catch (Throwable ex) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), ex);
                } finally {
                    release(mediaMetadataRetriever);
                }
            }
        });
    }

    /**
     * Frees the retriever's native resources on every path of a frame task; a failure there is
     * only logged.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Orders sizes by pixel area.
     */
    private static class AreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // we cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
