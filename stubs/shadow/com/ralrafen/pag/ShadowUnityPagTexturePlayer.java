/*
 * Stand-in for the native "pag_unity" bridge library (C++, Unity's render-event side of the PAG
 * texture player; not rebuilt). This Robolectric shadow takes the place of the native
 * UnityPagTexturePlayer.nativeCreateRenderBridge: each call makes a new bridge handle.
 */
package com.ralrafen.pag;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UnityPagTexturePlayer.class)
public class ShadowUnityPagTexturePlayer {
    private static final AtomicLong HANDLES = new AtomicLong();

    @Implementation
    protected long nativeCreateRenderBridge() {
        return HANDLES.incrementAndGet();
    }
}
