/*
 * An immutable pair of values that travels in a Parcel; both CREATOR and writeToParcel delegate to
 * PaperParcelVideoSegment, so reading and writing are kept in one place.
 */
package com.nordavan.camera.videorecorder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A part of a recording to save on its own: start in milliseconds, duration in seconds.
 */
public class VideoSegment implements Parcelable {
    public static final Parcelable.Creator<VideoSegment> CREATOR = PaperParcelVideoSegment.CREATOR;

    private final long start;
    private final long duration;

    public VideoSegment(long start, long duration) {
        this.start = start;
        this.duration = duration;
    }

    public long getStart() {
        return start;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PaperParcelVideoSegment.writeToParcel(this, dest, flags);
    }

    @Override
    public String toString() {
        return "VideoSegment{start=" + start + ", duration=" + duration + '}';
    }
}
