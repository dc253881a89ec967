/*
 * Checks that 24 graphic control blocks written at 24 frames per second carry delays that add up
 * to 100, one second in GIF hundredths of a second.
 */
package app.gif;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AnimatedGifEncoderTest {

    @Test
    public void twentyFourFramesAt24FpsLastOneSecond() throws Exception {
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The output stream is set directly so the written bytes can be read back.
        encoder.out = bytes;
        encoder.setFrameRate(24);
        for (int i = 0; i < 24; i++) {
            encoder.writeGraphicControl();
        }
        byte[] written = bytes.toByteArray();
        int total = 0;
        // Each graphic control block is 8 bytes; the delay is the little-endian short at 4..5
        for (int i = 0; i < written.length; i += 8) {
            // Combines the unsigned low and high bytes of each block's delay field.
            total += (written[i + 4] & 255) | ((written[i + 5] & 255) << 8);
        }
        // 100 / 24 is not a whole number: a fixed delay of 4 would total 96 and 5 would total 120,
        // so reaching 100 needs delays that differ between frames.
        assertEquals(100, total);
    }
}
