/*
 * Methods a track implements to report progress, read samples and release.
 */
package com.nordavan.camera.media2;

public interface Track {
    boolean isEnded();
    long getLastTimeUs();
    boolean readSample();
    void flush();
    void release();
}
