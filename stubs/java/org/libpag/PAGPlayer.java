/*
 * Stand-in for libpag's PAGPlayer (org.libpag, the PAG renderer; not rebuilt): shows the frame of
 * its composition at the current progress on its surface when flushed.
 */
package org.libpag;

public class PAGPlayer {
    private PAGFile composition;
    private PAGSurface surface;
    private float maxFrameRate = 60f;
    private double progress;

    public void setComposition(PAGFile composition) { this.composition = composition; }

    public void setSurface(PAGSurface surface) { this.surface = surface; }

    public void setMaxFrameRate(float maxFrameRate) { this.maxFrameRate = maxFrameRate; }

    public void setVideoEnabled(boolean enabled) { }

    public void setCacheEnabled(boolean enabled) { }

    public void setCacheScale(float scale) { }

    public void setScaleMode(int mode) { }

    public void prepare() { }

    public void setProgress(double progress) { this.progress = progress; }

    public long currentFrame() {
        long frames = Math.max(1, Math.round(composition.duration() * Math.min(composition.frameRate(), maxFrameRate) / 1_000_000.0));
        return Math.min(frames - 1, (long) (progress * frames));
    }

    public boolean flush() {
        return surface != null && composition.drawTo(surface.pixels);
    }

    public void release() {
        composition = null;
        surface = null;
    }
}
