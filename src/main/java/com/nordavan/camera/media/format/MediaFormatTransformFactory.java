/*
 * Builds a new MediaFormatTransformImpl on every call to create; nothing is cached or shared.
 */
package com.nordavan.camera.media.format;

public class MediaFormatTransformFactory {
    public static MediaFormatTransform create() {
        return new MediaFormatTransformImpl();
    }
}
