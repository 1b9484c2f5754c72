/*
 * Stand-in for the Facebook SDK's FacebookSdk (obfuscated e0.E_2), a sign-in/share service that
 * is not rebuilt. The SDK initialises itself when the application starts, so it counts as
 * initialised once the application exists; its context is that application.
 */
package e0;

import android.app.ActivityThread;
import android.content.Context;

public class E_2 {

    /** The Facebook app, which the login, share and game request screens belong to. */
    public static final String FACEBOOK_APP = "com.facebook.katana";

    static boolean autoLogAppEvents = true;

    /** setAutoLogAppEventsEnabled. */
    public static void U(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    /** isInitialized. */
    public static boolean E() {
        return context() != null;
    }

    public static Context context() {
        return ActivityThread.currentApplication();
    }
}
