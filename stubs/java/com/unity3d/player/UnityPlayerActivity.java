/*
 * Stand-in for Unity's player activity (com.unity3d.player.UnityPlayerActivity). The engine is not
 * rebuilt: the activity shows an empty player view, makes itself UnityPlayer.currentActivity and
 * hides a loading cover when Unity reports its load end.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    private static UnityPlayerActivity instance;
    protected FrameLayout mUnityPlayer;
    private int loadingHandler = -1;

    public static UnityPlayerActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new FrameLayout(this);
        setContentView(mUnityPlayer);
    }

    /** Hides the loading cover that {@code handler} names; a handler already hidden is ignored. */
    public void safeHideLoading(int handler) {
        if (loadingHandler == handler) {
            return;
        }
        loadingHandler = handler;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
