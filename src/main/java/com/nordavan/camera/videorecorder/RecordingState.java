/*
 * The two states a recording can be in, passed to RecordingStateListener.
 */
package com.nordavan.camera.videorecorder;

public enum RecordingState {
    RECORDING,
    STOPPED
}
