/*
 * Reads and writes a VideoSegment as two longs, start then duration; CREATOR must read them in the
 * order writeToParcel writes them, or the two values swap.
 */
package com.nordavan.camera.videorecorder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

final class PaperParcelVideoSegment {
  private PaperParcelVideoSegment() {}

  @NonNull
  static final Parcelable.Creator<VideoSegment> CREATOR = new Parcelable.Creator<VideoSegment>() {
    @Override
    public VideoSegment createFromParcel(Parcel in) {
          long start = in.readLong();
          long duration = in.readLong();
          return new VideoSegment(start, duration);
    }

    @Override
    public VideoSegment[] newArray(int size) {
      return new VideoSegment[size];
    }
  };

  static void writeToParcel(@NonNull VideoSegment video, @NonNull Parcel dest, int flags) {
    // This write order is the layout that createFromParcel reads back.
    dest.writeLong(video.getStart());
    dest.writeLong(video.getDuration());
  }
}
