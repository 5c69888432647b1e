package com.nordavan.camera.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

final class PaperParcelMediaFile {
    @NonNull
    static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
    // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
    // reordering one in only one method shifts every later value.
    @Override
    public MediaFile createFromParcel(Parcel source) {
      java.lang.String videoUri = paperparcel.b.a.a.a(source);
      java.lang.String title = paperparcel.b.a.a.a(source);
      java.lang.String description = paperparcel.b.a.a.a(source);
      int licenceId = source.readInt();
      // Booleans travel as ints: only 1 reads as true, and any other value reads as false.
      boolean exclusive = source.readInt() == 1;
      boolean terms = source.readInt() == 1;
      java.lang.String tags = paperparcel.b.a.a.a(source);
      java.lang.String recordedBy = paperparcel.b.a.a.a(source);
      java.lang.String recordedLocation = paperparcel.b.a.a.a(source);
      java.lang.String recordedWhen = paperparcel.b.a.a.a(source);
      java.lang.String shareUrl = paperparcel.b.a.a.a(source);
      java.lang.String thumb = paperparcel.b.a.a.a(source);
      return new MediaFile(videoUri, title, description, licenceId, exclusive, terms, tags, recordedBy,
              recordedLocation, recordedWhen, shareUrl, thumb);
    }

    @Override
    public MediaFile[] newArray(int size) {
      return new MediaFile[size];
    }
  };

  private PaperParcelMediaFile() {
  }

  /**
   * Counterpart of createFromParcel; flags are passed unchanged to each string write.
   */
  static void writeToParcel(@NonNull MediaFile value, @NonNull Parcel dest, int flags) {
      paperparcel.b.a.a.a(value.getVideoUri(), dest, flags);
      paperparcel.b.a.a.a(value.getTitle(), dest, flags);
      paperparcel.b.a.a.a(value.getDescription(), dest, flags);
      dest.writeInt(value.getLicenceId());
      dest.writeInt(value.isExclusive() ? 1 : 0);
      dest.writeInt(value.isTerms() ? 1 : 0);
      paperparcel.b.a.a.a(value.getTags(), dest, flags);
      paperparcel.b.a.a.a(value.getRecordedBy(), dest, flags);
      paperparcel.b.a.a.a(value.getRecordedLocation(), dest, flags);
      paperparcel.b.a.a.a(value.getRecordedWhen(), dest, flags);
      paperparcel.b.a.a.a(value.getShareUrl(), dest, flags);
      paperparcel.b.a.a.a(value.getThumb(), dest, flags);
  }
}
