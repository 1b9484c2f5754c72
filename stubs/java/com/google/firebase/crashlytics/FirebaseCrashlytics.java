/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): keeps the
 * custom keys, user id and log lines that a crash report would carry. Needs the Firebase app
 * (com.google.firebase.FirebaseApp) initialised first, as the real one does.
 */
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> keys = new TreeMap<>();
    private final List<String> log = new ArrayList<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp.requireApp();
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void log(String message) {
        log.add(message);
    }

    public synchronized Map<String, String> customKeys() {
        return new TreeMap<>(keys);
    }

    public synchronized String userId() {
        return userId;
    }

    public synchronized List<String> logLines() {
        return new ArrayList<>(log);
    }
}
