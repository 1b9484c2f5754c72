/*
 * Stand-in for androidx.core's ContextCompat (obfuscated u.b_2): a = checkSelfPermission, answered
 * by the framework Context.
 */
package u;

import android.content.Context;
import android.os.Process;

public class b_2 {

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
