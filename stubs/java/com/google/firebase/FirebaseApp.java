/*
 * Stand-in for the Firebase app set-up (com.google.firebase.FirebaseApp): initializeApp remembers
 * the application context; Firebase services need it first.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static volatile Context appContext;

    public static void initializeApp(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The initialised app's context; throws as FirebaseApp.getInstance() does before initializeApp. */
    public static Context requireApp() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return context;
    }
}
