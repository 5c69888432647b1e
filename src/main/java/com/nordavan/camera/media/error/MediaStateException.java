/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.nordavan.camera.media.error;

public class MediaStateException extends RuntimeException {
    public MediaStateException(String message) {
        super(message);
    }
}
