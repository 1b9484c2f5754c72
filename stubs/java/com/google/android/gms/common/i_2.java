/*
 * Stand-in for the Play services notification channel helper (obfuscated i_2): a(id, name,
 * importance) makes the framework NotificationChannel.
 */
package com.google.android.gms.common;

import android.app.NotificationChannel;

public class i_2 {

    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
