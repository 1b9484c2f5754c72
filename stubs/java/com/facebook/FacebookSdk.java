/*
 * Stand-in for the Facebook SDK's FacebookSdk, a sign-in/share service that is not rebuilt. The
 * SDK initialises itself when the application starts, so it counts as initialised once the
 * application exists; its context is that application.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class FacebookSdk {

    /** The Facebook app, which the login, share and game request screens belong to. */
    public static final String FACEBOOK_APP = "com.facebook.katana";

    static boolean autoLogAppEvents = true;

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static boolean isInitialized() {
        return getApplicationContext() != null;
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
