/*
 * Stand-in for Cocos2d-x's helper (org.cocos2dx.lib.Cocos2dxHelper): keeps the activity, and gives
 * the app's files directory as the engine's writable path.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /** The engine's sound and sensors resume here; the stand-in has none. */
    public static void onResume() {
    }

    /** The engine's sound and sensors pause here; the stand-in has none. */
    public static void onPause() {
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
