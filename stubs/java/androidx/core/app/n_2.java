/*
 * Stand-in for androidx.core's NotificationManagerCompat (obfuscated n_2): b(context) = from,
 * a() = areNotificationsEnabled, answered by the framework's NotificationManager.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class n_2 {

    private final Context context;

    private n_2(Context context) {
        this.context = context;
    }

    public static n_2 b(Context context) {
        return new n_2(context);
    }

    public boolean a() {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
