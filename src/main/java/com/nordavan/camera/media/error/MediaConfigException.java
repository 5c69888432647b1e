/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.nordavan.camera.media.error;

public class MediaConfigException extends RuntimeException {
    public MediaConfigException(String message) {
        super(message);
    }
}
