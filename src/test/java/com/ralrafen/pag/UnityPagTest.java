/*
 * Tests UnityPagDecoder and UnityPagTexturePlayer on a generated 3x2 opaque red PNG, run under
 * Robolectric. The decoder is loaded with image bytes, reports size and frame count, and renders a
 * frame into a pixel buffer. When the data gives no file, it keeps an error text instead. The
 * texture player is loaded, bound to a GL texture id and rendered by progress. renderProgress
 * returns 1 for a flushed frame, 0 for an unchanged one, and -1 after a rejected texture bind.
 */
package com.ralrafen.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class UnityPagTest {

    /** As on a device: bytes that are no image decode to nothing. */
    @Before
    public void strictDecoding() {
        // Robolectric's BitmapFactory otherwise returns a bitmap even for bytes that are no image,
        // and the empty-data and bad-data checks below would not fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** A 3x2 PNG, opaque red everywhere. */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                image.setRGB(x, y, 0xFFFF0000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void decoderRendersImageIntoPixelBufferAndRejectsEmptyData() throws Exception {
        UnityPagDecoder decoder = new UnityPagDecoder();
        // A still PNG yields exactly one frame.
        assertTrue(decoder.load(png(), 30, 1));
        assertEquals(3, decoder.getWidth());
        assertEquals(2, decoder.getHeight());
        assertEquals(1, decoder.getNumFrames());

        assertTrue(decoder.renderFrame(0));
        ByteBuffer pixels = decoder.getPixelBuffer();
        // The image's pixels, in the layout Android copies an ARGB_8888 bitmap out in.
        int[] red = new int[3 * 2];
        Arrays.fill(red, 0xFFFF0000);
        ByteBuffer expected = ByteBuffer.allocate(3 * 2 * 4);
        Bitmap.createBitmap(red, 3, 2, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(expected);
        // rewind() moves the expected buffer back to position 0 after copyPixelsToBuffer advanced
        // it. ByteBuffer.equals compares only the remaining bytes, so without the rewind the check
        // would compare empty buffers.
        assertEquals(expected.rewind(), pixels);
        // Out-of-range frames are clamped to the last one.
        assertTrue(decoder.renderFrame(45));

        // A failed load also drops the earlier image: the pixel buffer becomes null and
        // renderFrame(0) fails.
        assertFalse(decoder.load(new byte[0], 30, 1));
        assertEquals("PAGFile.Load(byte[]) returned null.", decoder.getLastError());
        assertNull(decoder.getPixelBuffer());
        assertFalse(decoder.renderFrame(0));
    }

    @Test
    public void texturePlayerFlushesOnlyChangedFrames() throws Exception {
        UnityPagTexturePlayer player = new UnityPagTexturePlayer();
        // The test expects a nonzero handle from createRenderBridge before any load or bind.
        assertNotEquals(0L, player.createRenderBridge());
        assertTrue(player.load(png(), 30, false, true, 1, 1));

        assertTrue(player.bindTexture(7, 64, 64, false));
        // The first render at progress 0.5 flushes and returns 1. Rendering again at the same
        // progress changes nothing and returns 0.
        assertEquals(1, player.renderProgress(0.5));
        assertEquals(0, player.renderProgress(0.5));
        // New settings force the next render to flush again.
        assertTrue(player.applySettings(120, false, true, 1, 1));
        assertEquals(1, player.renderProgress(0.5));
    }

    @Test
    public void texturePlayerRejectsUndecodableDataAndBadTexture() throws Exception {
        UnityPagTexturePlayer player = new UnityPagTexturePlayer();
        // Three bytes that are no image fail in the same way as empty data and set the same error
        // text.
        assertFalse(player.load(new byte[] {1, 2, 3}, 30, false, true, 1, 1));
        assertEquals("PAGFile.Load(byte[]) returned null.", player.getLastError());

        assertTrue(player.load(png(), 30, false, true, 1, 1));
        // Texture id 0 is refused even with data loaded, and rendering afterwards returns -1.
        assertFalse(player.bindTexture(0, 64, 64, false));
        assertTrue(player.getLastError().startsWith("Invalid Unity GL texture"));
        assertEquals(-1, player.renderProgress(0.5));
    }
}
