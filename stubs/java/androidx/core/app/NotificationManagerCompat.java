/*
 * Stand-in for androidx.core's NotificationManagerCompat: from(context) and
 * areNotificationsEnabled(), answered by the framework's NotificationManager.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {

    private final Context context;

    private NotificationManagerCompat(Context context) {
        this.context = context;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        // This framework call exists only from API 24; androidx also answers on older releases.
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
