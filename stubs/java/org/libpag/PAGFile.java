/*
 * Stand-in for libpag's PAGFile (org.libpag, the PAG renderer; not rebuilt). It plays a still
 * image given as bytes, decoded with android.graphics.BitmapFactory, as a one-frame composition.
 */
package org.libpag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PAGFile {
    private static final float FRAME_RATE = 30f;
    private final Bitmap image;

    private PAGFile(Bitmap image) {
        this.image = image;
    }

    /** Data BitmapFactory cannot decode gives null. */
    public static PAGFile Load(byte[] bytes) {
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return image == null ? null : new PAGFile(image);
    }

    public int width() { return image.getWidth(); }

    public int height() { return image.getHeight(); }

    public float frameRate() { return FRAME_RATE; }

    /** One frame long, in microseconds. */
    public long duration() { return Math.round(1_000_000 / FRAME_RATE); }

    public void release() { image.recycle(); }

    /** Draws the (only) frame into target, scaled to its size. */
    boolean drawTo(Bitmap target) {
        int w = target.getWidth();
        int h = target.getHeight();
        Bitmap src = w == image.getWidth() && h == image.getHeight()
                ? image : Bitmap.createScaledBitmap(image, w, h, true);
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        target.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }
}
