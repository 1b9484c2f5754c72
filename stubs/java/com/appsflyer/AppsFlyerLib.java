/*
 * Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib). start() reports the
 * install's conversion data (organic; is_first_launch only on the first start of the install) and,
 * each time an activity resumes with a new launching intent, resolves that intent's URI as a deep
 * link (its query parameters: deep_link_value, campaign, gameid ...). The AppsFlyer UID is made
 * once on this install and kept. Events are recorded, not sent.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String SDK_VERSION = "6.14.0";

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private volatile DeepLinkListener deepLinkListener;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile String uninstallToken;
    private Application application;
    private final Set<Intent> handledIntents = Collections.newSetFromMap(new WeakHashMap<>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set("AppUserId", id);
    }

    public synchronized void start(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences sp = prefs(app);
        final boolean firstLaunch = !sp.getBoolean("launched", false);
        sp.edit().putBoolean("launched", true).commit();
        if (app instanceof Application && app != application) {
            application = (Application) app;
            application.registerActivityLifecycleCallbacks(new LinkWatcher());
        }
        final AppsFlyerConversionListener listener = conversionListener;
        post(() -> {
            if (listener != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", firstLaunch);
                listener.onConversionDataSuccess(data);
            }
        });
    }

    private synchronized void onResumed(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !handledIntents.add(intent)) {
            return;
        }
        final DeepLinkResult result = DeepLinkResult.resolve(intent.getData());
        final DeepLinkListener listener = deepLinkListener;
        post(() -> {
            if (listener != null) {
                listener.onDeepLinking(result);
            }
        });
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences sp = prefs(context);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String line = eventName + " " + new TreeMap<>(eventValues);
        events.add(line);
        System.out.println("[appsflyer] " + line);
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    /** Every event logged so far, oldest first, as {@code name {key=value, ...}} (keys sorted). */
    public List<String> loggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The last token given to updateServerUninstallToken. */
    public String uninstallToken() {
        return uninstallToken;
    }

    private class LinkWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            onResumed(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
