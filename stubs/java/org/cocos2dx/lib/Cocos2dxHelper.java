/*
 * Stand-in for Cocos2d-x's helper (org.cocos2dx.lib.Cocos2dxHelper): keeps the activity, and gives
 * the app's files directory as the engine's writable path.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity sActivity;
    private static boolean sActive;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void onResume() {
        sActive = true;
    }

    public static void onPause() {
        sActive = false;
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
