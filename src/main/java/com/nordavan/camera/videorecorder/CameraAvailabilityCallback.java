package com.nordavan.camera.videorecorder;

import androidx.annotation.NonNull;

public interface CameraAvailabilityCallback {

  /**
   * cameraId is non-null even when available is false.
   */
  void onFinished(@NonNull String cameraId, boolean available);

}
