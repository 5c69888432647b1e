/*
 * Builds video formats whose csd-0 holds a start code and one NAL unit, then checks how the parser
 * extracts the SPS. The returned buffer begins after the unit's first byte for both start code
 * lengths. Input without a start code, or holding a different unit, makes the parser throw.
 */
package com.nordavan.camera.media.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a rule of the media code: no app needed
public class AvcConfigParserTest {
    // SPS of a 640x360 H.264 Constrained Baseline stream, level 3.0, as an encoder puts it in csd-0.
    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xD9, 0x00, (byte) 0xA0, 0x2F,
            (byte) 0xF9, 0x70, 0x11, 0x00, 0x00, 0x03, 0x00, 0x01, 0x00, 0x00, 0x03, 0x00, 0x32, 0x0F};

    private static MediaFormat csd(byte[] startCode, byte[] nal) {
        ByteBuffer csd = ByteBuffer.allocate(startCode.length + nal.length).put(startCode).put(nal);
        // The flip sets position 0 and the limit at the bytes written; without it the parser would
        // find nothing remaining.
        csd.flip();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        format.setByteBuffer("csd-0", csd);
        return format;
    }

    @Test
    public void spsAfterEitherStartCodeStartsWithTheProfile() {
        // Covers both the three-byte and the four-byte start code; the longer one has one more
        // zero to skip before the same unit.
        for (byte[] start : new byte[][] {{0, 0, 1}, {0, 0, 0, 1}}) {
            MediaFormat format = csd(start, SPS);
            ByteBuffer sps = AvcConfigParser.getSpsBuffer(format);
            assertEquals(SPS.length - 1, sps.remaining());
            assertEquals(0x42, NalUnitReader.getFirstByte(sps)); // profile_idc 66, Baseline
            assertEquals(0, format.getByteBuffer("csd-0").position()); // the format's buffer is left alone
        }
    }

    @Test
    public void refusesCsdWithoutStartCodeOrSps() {
        // {0, 1, 1} has only one zero before the 1, so no start code is found.
        assertThrows(IllegalStateException.class, () -> AvcConfigParser.getSpsBuffer(csd(new byte[] {0, 1, 1}, SPS)));
        byte[] pps = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        assertThrows(IllegalStateException.class, () -> AvcConfigParser.getSpsBuffer(csd(new byte[] {0, 0, 0, 1}, pps)));
    }
}
