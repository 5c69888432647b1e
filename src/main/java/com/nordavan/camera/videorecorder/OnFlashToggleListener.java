package com.nordavan.camera.videorecorder;

public interface OnFlashToggleListener {
    /**
     * flashOn is the state after the change.
     */
    void onFlashChanged(boolean flashOn);
}
