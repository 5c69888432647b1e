/*
 * Converts a MediaFile to and from an Android Parcel. writeToParcel writes seventeen values one
 * field at a time, and CREATOR reads them back in the same sequence to rebuild the object through
 * its constructor. Strings go through the library's string adapter, and ints and booleans are
 * written as plain ints, with booleans stored as 1 or 0. The read and write sequences form the
 * shared contract, so adding, removing or reordering a field in one method but not the other
 * shifts every later value into the wrong slot.
 */
package com.nordavan.camera.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Holds only static members, and the private constructor blocks instances.
 */
final class PaperParcelMediaFile {
    @NonNull
    static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
    @Override
    public MediaFile createFromParcel(Parcel source) {
      // Reads must follow the write order in writeToParcel exactly, because a Parcel carries no
      // field names, only a position that moves forward with each read.
      java.lang.String videoUri = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String title = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String description = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      int licenceId = source.readInt();
      // A boolean reads as true only for exactly 1, and any other int reads as false;
      // writeToParcel only ever writes 1 or 0.
      boolean exclusive = source.readInt() == 1;
      boolean terms = source.readInt() == 1;
      java.lang.String tags = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String recordedBy = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String recordedLocation = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String recordedWhen = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String shareUrl = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      java.lang.String thumb = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      boolean isExistingLicenceId = source.readInt() == 1;
      boolean isExistingMediaFile = source.readInt() == 1;
      int duration = source.readInt();
      java.lang.String recordedAt = paperparcel.internal.StaticAdapters.STRING_ADAPTER.readFromParcel(source);
      int status = source.readInt();
      // Arguments reach the constructor by position, so their order must match MediaFile's
      // constructor as well as the read order above.
      return new MediaFile(videoUri, title, description, licenceId, exclusive, terms, tags, recordedBy,
              recordedLocation, recordedWhen, shareUrl, thumb, isExistingLicenceId, isExistingMediaFile, duration, recordedAt, status);
    }

    @Override
    public MediaFile[] newArray(int size) {
      // Every entry starts as null, and the caller fills the array.
      return new MediaFile[size];
    }
  };

  private PaperParcelMediaFile() {
  }

  /**
   * flags is passed unchanged to each string write, and the int writes do not take it.
   */
  static void writeToParcel(@NonNull MediaFile value, @NonNull Parcel dest, int flags) {
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getVideoUri(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getTitle(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDescription(), dest, flags);
      dest.writeInt(value.getLicenceId());
      // Encodes true as 1 and false as 0, which is the form createFromParcel expects.
      dest.writeInt(value.isExclusive() ? 1 : 0);
      dest.writeInt(value.isTerms() ? 1 : 0);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getTags(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getRecordedBy(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getRecordedLocation(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getRecordedWhen(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getShareUrl(), dest, flags);
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getThumb(), dest, flags);
      dest.writeInt(value.isExistingLicenceId() ? 1 : 0);
      dest.writeInt(value.isExistingMediaFile() ? 1 : 0);
      dest.writeInt(value.getDuration());
      paperparcel.internal.StaticAdapters.STRING_ADAPTER.writeToParcel(value.getRecordedAt(), dest, flags);
      dest.writeInt(value.getStatus());
  }
}
