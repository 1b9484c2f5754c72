/*
 * Stores web page launch parameters in static fields, then asks the AndroidApi handler to show the
 * web view by posting SHOW_WEB_VIEW_MSG. Before it posts, it may lock the activity's orientation,
 * depending on how the current screen orientation compares with the needRotate flag.
 */
package com.pelranor.common;

import android.content.pm.ActivityInfo;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

abstract class WebLaunchConfig {

    public static String title=null;
    public static String url=null;
    public static String needRotate=null;
    public static String width=null;
    public static String height=null;
    public static String orientation = null;
    private static Cocos2dxActivity activity;
    /**
     * needRotate and the value returned by GetScreenOrientation must both be non-null, because
     * both are compared with equalsIgnoreCase. width and height are only stored here.
     */
    static void configure(Cocos2dxActivity activity, String title, String url,
                          String needRotate, String width, String height) {

        WebLaunchConfig.activity=activity;
        WebLaunchConfig.title = title;
        WebLaunchConfig.url = url;
        WebLaunchConfig.needRotate = needRotate;
        WebLaunchConfig.width=width;
        WebLaunchConfig.height=height;
        WebLaunchConfig.orientation = AndroidApi.GetScreenOrientation();
        AndroidApi.MarkWebViewProtected();
        AndroidApi.CancelStaleWebViewCheck();

        // Orientation is locked only when the two flags match: both "1" locks landscape and both
        // "0" locks portrait. Any other pair, such as "1" with "0", leaves orientation alone, and
        // the show message is posted either way.
        if((WebLaunchConfig.orientation.equalsIgnoreCase("1") && WebLaunchConfig.needRotate.equalsIgnoreCase("1")) ||
                (WebLaunchConfig.orientation.equalsIgnoreCase("0") && WebLaunchConfig.needRotate.equalsIgnoreCase("0")) ) {

            AndroidApi.MarkWebViewProtected();
            if (WebLaunchConfig.orientation.equalsIgnoreCase("1"))
                WebLaunchConfig.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Message msg = new Message();
            msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;
            AndroidApi.handlerMsg.sendMessage(msg);
        } else {
            Message m = new Message();
            m.what = AndroidApi.SHOW_WEB_VIEW_MSG;
            AndroidApi.handlerMsg.sendMessage(m);
        }
    }
}
