/*
 * Callback with one method that receives the new RecordingState.
 */
package com.nordavan.camera.videorecorder;

import androidx.annotation.NonNull;

public interface RecordingStateListener {

  void onStateChanged(@NonNull RecordingState state);

}
