/*
 * Reads the byte at absolute index 0, leaving the buffer's position unchanged.
 */
package com.nordavan.camera.media.track;

import java.nio.ByteBuffer;

public class NalUnitReader {
    public static byte getFirstByte(final ByteBuffer buffer) {
        return buffer.get(0);
    }
}
