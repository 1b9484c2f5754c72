/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging):
 * getToken()'s token is made once on this install, kept in the app's preferences, and delivered
 * on the main thread as the real one is.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        final Task<String> task = new Task<>();
        final Context context = ActivityThread.currentApplication();
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences sp = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
            String token = sp.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("token", token).commit();
            }
            task.setResult(token);
        });
        return task;
    }
}
