package com.nordavan.camera.thumbs;

public interface ResultCallback {
    /**
     * saveAndUpload is boxed, so it may arrive as null.
     */
    void onResult(String uri, Boolean saveAndUpload);
}
