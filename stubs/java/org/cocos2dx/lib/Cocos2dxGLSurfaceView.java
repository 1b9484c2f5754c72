/*
 * Stand-in for the Cocos2d-x GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). The renderer is not
 * rebuilt: a plain surface that keeps the asked colour/depth/stencil sizes and its paused state.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    private int[] eglConfig;
    private boolean paused = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                                    int depthSize, int stencilSize) {
        eglConfig = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }
}
