/*
 * Renders a PAG composition with a PAGPlayer straight into an OpenGL texture identified by its id.
 * load creates the player and applies settings; bindTexture wraps the texture in a PAGSurface;
 * renderProgress then draws frames. suspend drops only the surface, so a later bindTexture can
 * resume with the same player, while release also frees the player and file. The dirty flag and
 * lastRenderedFrame let renderProgress skip a flush when the frame and settings have not changed.
 * createRenderBridge loads the pag_unity native library and returns a value from native code.
 */
package com.ralrafen.pag;

import org.libpag.PAGFile;
import org.libpag.PAGPlayer;
import org.libpag.PAGSurface;

public final class UnityPagTexturePlayer {
    private String lastError = "";
    private PAGFile pagFile;
    private PAGPlayer player;
    private PAGSurface surface;
    /**
     * Long.MIN_VALUE acts as "nothing rendered yet", so the next frame always differs from it.
     */
    private long lastRenderedFrame = Long.MIN_VALUE;
    /**
     * Set by every change that affects output (settings, rebinding, cache freeing, suspend),
     * forcing the next render to flush.
     */
    private boolean dirty = true;
    /**
     * Makes player.prepare run once, on the first renderProgress after a load.
     */
    private boolean prepared;

    public boolean applySettings(float maxFrameRate, boolean videoEnabled, boolean cacheEnabled, float cacheScale, int scaleMode) {
        if (player == null) {
            return false;
        }
        try {
            // Zero or negative means 60; other values are clamped to 1..60, so 120 becomes 60 and
            // 0.5 becomes 1. Cache scale is clamped to 0..1 and scale mode to 0..3.
            float frameRate = maxFrameRate > 0f ? Math.max(1f, Math.min(maxFrameRate, 60f)) : 60f;
            player.setMaxFrameRate(frameRate);
            player.setVideoEnabled(videoEnabled);
            player.setCacheEnabled(cacheEnabled);
            player.setCacheScale(Math.max(0f, Math.min(cacheScale, 1f)));
            player.setScaleMode(Math.max(0, Math.min(scaleMode, 3)));
            dirty = true;
            return true;
        } catch (Throwable throwable) {
            lastError = throwable.toString();
            return false;
        }
    }

    /**
     * Needs a loaded player; any previous surface is replaced. adoptTexture is passed unchanged to
     * PAGSurface.FromTexture.
     */
    public boolean bindTexture(int textureId, int width, int height, boolean adoptTexture) {
        if (player == null || pagFile == null) {
            lastError = "PAG player is not loaded.";
            return false;
        }
        if (textureId == 0 || width <= 0 || height <= 0) {
            lastError = "Invalid Unity GL texture: id=" + textureId + ", size=" + width + "x" + height + ".";
            return false;
        }
        try {
            if (surface != null) {
                // The player is detached before the old surface is released, so it never holds a
                // released surface.
                player.setSurface(null);
                surface.release();
                surface = null;
            }
            surface = PAGSurface.FromTexture(textureId, width, height, adoptTexture);
            if (surface == null) {
                lastError = "PAGSurface.FromTexture() returned null. Ensure Android uses OpenGLES3 and this call runs with a current GL context.";
                return false;
            }
            player.setSurface(surface);
            // A new target has none of the old frames, so the skip check is reset.
            lastRenderedFrame = Long.MIN_VALUE;
            dirty = true;
            return true;
        } catch (Throwable throwable) {
            lastError = throwable.toString();
            return false;
        }
    }

    public long createRenderBridge() {
        // Runs on every call; loading a library that is already loaded has no further effect.
        System.loadLibrary("pag_unity");
        return nativeCreateRenderBridge();
    }

    /**
     * Marking dirty makes the next render redraw after the cache is dropped.
     */
    public void freeCache() {
        if (surface != null) {
            surface.freeCache();
        }
        dirty = true;
    }

    public long getDurationUs() {
        return pagFile == null ? 0L : pagFile.duration();
    }

    /**
     * Reads the file's own frame rate, not the capped rate given to the player.
     */
    public float getFrameRate() {
        return pagFile == null ? 0f : pagFile.frameRate();
    }

    public int getHeight() {
        return pagFile == null ? 0 : pagFile.height();
    }

    public String getLastError() {
        return lastError == null ? "" : lastError;
    }

    public int getWidth() {
        return pagFile == null ? 0 : pagFile.width();
    }

    /**
     * Any earlier file, player and surface are dropped first, so bindTexture must be called again
     * after each load.
     */
    public boolean load(byte[] data, float maxFrameRate, boolean videoEnabled, boolean cacheEnabled, float cacheScale, int scaleMode) {
        release();
        lastError = "";
        try {
            pagFile = PAGFile.Load(data);
            if (pagFile == null) {
                lastError = "PAGFile.Load(byte[]) returned null.";
                return false;
            }
            player = new PAGPlayer();
            player.setComposition(pagFile);
            if (!applySettings(maxFrameRate, videoEnabled, cacheEnabled, cacheScale, scaleMode)) {
                return false;
            }
            // Reset here because release does not touch this flag.
            prepared = false;
            return true;
        } catch (Throwable throwable) {
            lastError = throwable.toString();
            release();
            return false;
        }
    }

    public void release() {
        suspend();
        if (player != null) {
            try {
                player.release();
            } catch (Throwable ignored) {
            }
            player = null;
        }
        if (pagFile != null) {
            try {
                pagFile.release();
            } catch (Throwable ignored) {
            }
            pagFile = null;
        }
    }

    /**
     * Returns -1 on error, 0 when the flush was skipped and 1 after drawing. Progress is clamped
     * to 0..1, so 1.3 renders as 1.0.
     */
    public int renderProgress(double progress) {
        if (player == null || surface == null) {
            lastError = "PAG player or surface is not ready.";
            return -1;
        }
        try {
            if (!prepared) {
                player.prepare();
                prepared = true;
            }
            if (progress < 0.0) {
                progress = 0.0;
            }
            if (progress > 1.0) {
                progress = 1.0;
            }
            player.setProgress(progress);
            long currentFrame = player.currentFrame();
            // Skip the flush when nothing changed since the last rendered frame
            if (!dirty && lastRenderedFrame == currentFrame) {
                return 0;
            }
            player.flush();
            lastRenderedFrame = currentFrame;
            dirty = false;
            return 1;
        } catch (Throwable throwable) {
            lastError = throwable.toString();
            return -1;
        }
    }

    /**
     * Keeps the player and file loaded; renderProgress fails until bindTexture supplies a new
     * surface.
     */
    public void suspend() {
        if (player != null) {
            try {
                player.setSurface(null);
            } catch (Throwable ignored) {
            }
        }
        if (surface != null) {
            try {
                surface.release();
            } catch (Throwable ignored) {
            }
            surface = null;
        }
        lastRenderedFrame = Long.MIN_VALUE;
        dirty = true;
    }

    private native long nativeCreateRenderBridge();
}
