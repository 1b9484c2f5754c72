/*
 * Stand-in for androidx.core's NotificationCompat (obfuscated k_2). e_2 is its Builder: t = setSmallIcon,
 * j = setContentTitle, i = setContentText, e = setAutoCancel, h = setContentIntent, b = build;
 * each hands on to the framework's Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class k_2 {

    public static class e_2 {

        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public e_2 t(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public e_2 j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e_2 i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e_2 h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
