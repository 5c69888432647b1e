package com.nordavan.camera.videorecorder;

public interface OnRecordingToggleListener {
    /**
     * isRecording is the state after the change.
     */
    void onRecordingChanged(boolean isRecording);
}
