/*
 * Copies a format's "csd-0" codec data into a private buffer and requires a three- or four-byte
 * start code at its front. It then requires the next byte to be one of three accepted NAL header
 * values, and returns the bytes after it. checkStartCode advances the buffer past the start code,
 * which the header read depends on.
 */
package com.nordavan.camera.media.track;

import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvcConfigParser {
    private static final byte[] SHORT_START_CODE = new byte[] {0, 0, 1};
    private static final byte[] LONG_START_CODE = new byte[] {0, 0, 0, 1};
    public static ByteBuffer getSpsBuffer(final MediaFormat format) {
        // The read-only view has its own position, so copying from it leaves the format's buffer
        // position unchanged.
        ByteBuffer srcBuffer = format.getByteBuffer("csd-0").asReadOnlyBuffer();
        ByteBuffer dstBuffer =
                ByteBuffer.allocate(srcBuffer.limit()).order(srcBuffer.order());
        dstBuffer.put(srcBuffer);
        ((Buffer) dstBuffer).flip();
        checkStartCode(dstBuffer);

        // After checkStartCode, position is 3 or 4, so this reads the header byte after the start
        // code.
        byte nal = dstBuffer.get();
        if (nal != 0x67 && nal != 0x27 && nal != 0x47) {
            throw new IllegalStateException("Got non SPS NAL data.");
        }

        // For 00 00 00 01 67 …, the slice starts at index 5, after both the start code and the
        // header byte.
        return dstBuffer.slice();
    }

    private static void checkStartCode(final ByteBuffer buffer) {
        byte[] startCode = new byte[SHORT_START_CODE.length];
        buffer.get(startCode);

        if (!Arrays.equals(startCode, SHORT_START_CODE)) {
            // Not 00 00 01: widen to four bytes and read one more, requiring 00 00 00 01.
            startCode = Arrays.copyOf(startCode, LONG_START_CODE.length);
            startCode[LONG_START_CODE.length - 1] = buffer.get();
            if (!Arrays.equals(startCode, LONG_START_CODE)) {
                throw new IllegalStateException("AVC NAL start code does not found in csd.");
            }
        }
    }
}
