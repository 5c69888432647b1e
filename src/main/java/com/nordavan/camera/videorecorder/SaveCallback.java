package com.nordavan.camera.videorecorder;

import androidx.annotation.NonNull;

public interface SaveCallback {

  /**
   * outputPath is non-null even when saved is false.
   */
  void onFinished(@NonNull String outputPath, boolean saved);

}
