/*
 * Stand-in for libpag's PAGDecoder (org.libpag, the PAG renderer; not rebuilt): decodes the
 * frames of a PAGFile into bitmaps at a scale and a frame rate no higher than asked.
 */
package org.libpag;

import android.graphics.Bitmap;

public class PAGDecoder {
    private final PAGFile file;
    private final int width;
    private final int height;
    private final float frameRate;

    private PAGDecoder(PAGFile file, int width, int height, float frameRate) {
        this.file = file;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public static PAGDecoder Make(PAGFile file, float maxFrameRate, float scale) {
        float rate = maxFrameRate > 0 ? Math.min(file.frameRate(), maxFrameRate) : file.frameRate();
        return new PAGDecoder(file, Math.round(file.width() * scale), Math.round(file.height() * scale), rate);
    }

    public int width() { return width; }

    public int height() { return height; }

    public float frameRate() { return frameRate; }

    public int numFrames() {
        return Math.max(1, (int) Math.round(file.duration() * frameRate / 1_000_000.0));
    }

    public boolean copyFrameTo(Bitmap bitmap, int index) {
        if (index < 0 || index >= numFrames()) {
            return false;
        }
        return file.drawTo(bitmap);
    }

    public void release() {
    }
}
