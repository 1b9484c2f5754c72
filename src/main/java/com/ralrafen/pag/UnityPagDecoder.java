/*
 * Decodes a PAG animation from a byte array into one reused ARGB_8888 bitmap, then copies a chosen
 * frame into a direct ByteBuffer that callers read through getPixelBuffer. load releases anything
 * held before, so one instance can be reloaded; renderFrame works only after a successful load.
 * Failures never propagate: methods return false or zero and keep a readable message in lastError.
 * Each renderFrame overwrites the same buffer, so its contents are valid only until the next
 * render.
 */
package com.ralrafen.pag;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.libpag.PAGDecoder;
import org.libpag.PAGFile;

public final class UnityPagDecoder {
    /**
     * Sized to the decoder's width and height when loading; frames are copied into it before
     * reaching pixelBuffer.
     */
    private Bitmap bitmap;
    private PAGDecoder decoder;
    private String lastError = "";
    private PAGFile pagFile;
    private ByteBuffer pixelBuffer;

    /**
     * Like the other getters, returns zero rather than throwing when nothing is loaded.
     */
    public long getDurationUs() {
        return pagFile == null ? 0L : pagFile.duration();
    }

    public float getFrameRate() {
        return decoder == null ? 0f : decoder.frameRate();
    }

    public int getHeight() {
        return decoder == null ? 0 : decoder.height();
    }

    public String getLastError() {
        return lastError == null ? "" : lastError;
    }

    public int getNumFrames() {
        return decoder == null ? 0 : decoder.numFrames();
    }

    public ByteBuffer getPixelBuffer() {
        return pixelBuffer;
    }

    public int getWidth() {
        return decoder == null ? 0 : decoder.width();
    }

    /**
     * maxFrameRate and scale go straight to PAGDecoder.Make. Every failure path leaves the
     * instance unloaded with lastError set.
     */
    public boolean load(byte[] data, float maxFrameRate, float scale) {
        release();
        lastError = "";
        try {
            pagFile = PAGFile.Load(data);
            if (pagFile == null) {
                lastError = "PAGFile.Load(byte[]) returned null.";
                return false;
            }
            decoder = PAGDecoder.Make(pagFile, maxFrameRate, scale);
            if (decoder == null) {
                lastError = "PAGDecoder.Make() returned null.";
                // The decoder was never created, so only the file needs freeing here.
                pagFile.release();
                pagFile = null;
                return false;
            }
            int width = decoder.width();
            int height = decoder.height();
            int frames = decoder.numFrames();
            if (width <= 0 || height <= 0 || frames <= 0) {
                lastError = "Invalid PAG metadata: " + width + "x" + height + ", frames=" + frames;
                release();
                return false;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Four bytes per ARGB_8888 pixel, so a 100x50 animation needs 20000 bytes.
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
            return true;
        } catch (Throwable throwable) {
            lastError = throwable.toString();
            release();
            return false;
        }
    }

    /**
     * Each release is wrapped separately, so one throwing call does not stop the later resources
     * from being freed.
     */
    public void release() {
        if (decoder != null) {
            try {
                decoder.release();
            } catch (Throwable ignored) {
            }
            decoder = null;
        }
        if (pagFile != null) {
            try {
                pagFile.release();
            } catch (Throwable ignored) {
            }
            pagFile = null;
        }
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Throwable ignored) {
            }
            bitmap = null;
        }
        pixelBuffer = null;
    }

    /**
     * Out-of-range indices are clamped rather than rejected: with 30 frames, index 45 renders
     * frame 29 and -3 renders frame 0.
     */
    public boolean renderFrame(int frameIndex) {
        if (decoder == null || bitmap == null || pixelBuffer == null) {
            lastError = "PAG decoder is not loaded.";
            return false;
        }
        try {
            int frames = decoder.numFrames();
            if (frames <= 0) {
                lastError = "PAGDecoder.numFrames() <= 0.";
                return false;
            }
            if (frameIndex < 0) {
                frameIndex = 0;
            }
            if (frameIndex >= frames) {
                frameIndex = frames - 1;
            }
            if (!decoder.copyFrameTo(bitmap, frameIndex)) {
                lastError = "PAGDecoder.copyFrameTo() failed at frame " + frameIndex + ".";
                return false;
            }
            // clear puts the position at zero so the copy starts at the buffer's start. Copying
            // advances the position, so rewind returns it to zero for the reader.
            pixelBuffer.clear();
            bitmap.copyPixelsToBuffer(pixelBuffer);
            pixelBuffer.rewind();
            return true;
        } catch (Throwable throwable) {
            lastError = throwable.toString();
            return false;
        }
    }
}
