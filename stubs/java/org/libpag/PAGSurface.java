/*
 * Stand-in for libpag's PAGSurface (org.libpag, the PAG renderer; not rebuilt). There is no GL
 * here: the surface over a texture keeps what is drawn into it in a bitmap of the texture's size.
 */
package org.libpag;

import android.graphics.Bitmap;

public class PAGSurface {
    final Bitmap pixels;

    private PAGSurface(Bitmap pixels) {
        this.pixels = pixels;
    }

    public static PAGSurface FromTexture(int textureId, int width, int height, boolean adopted) {
        return new PAGSurface(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public void freeCache() {
    }

    public void release() {
        pixels.recycle();
    }
}
