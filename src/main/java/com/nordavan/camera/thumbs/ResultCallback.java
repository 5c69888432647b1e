package com.nordavan.camera.thumbs;

public interface ResultCallback {
    /**
     * isVideosFolder is boxed, so it may arrive as null.
     */
    void onResult(String path, Boolean isVideosFolder);
}
