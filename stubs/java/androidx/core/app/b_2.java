/*
 * Stand-in for androidx.core's ActivityCompat (obfuscated b_2): u = shouldShowRequestPermissionRationale,
 * r = requestPermissions, each handed on to the framework Activity.
 */
package androidx.core.app;

import android.app.Activity;

public class b_2 {

    public static boolean u(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void r(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
