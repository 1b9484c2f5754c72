/*
 * Stand-in for Google Play services' advertising id service (com.google.android.gms.ads.identifier),
 * which timeout.TimeoutTarget connects to. The id is made once on this install and kept in the
 * app's preferences, as is the user's "limit ad tracking" choice (off unless set).
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdService {

    private final SharedPreferences prefs;

    private AdvertisingIdService(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Connects to the service on behalf of {@code context}'s app. */
    public static AdvertisingIdService connect(Context context) {
        return new AdvertisingIdService(context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE));
    }

    public String getId() {
        synchronized (AdvertisingIdService.class) {
            String id = prefs.getString("adid_key", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid_key", id).commit();
            }
            return id;
        }
    }

    public boolean isLimitAdTrackingEnabled() {
        return prefs.getBoolean("enable_limit_ad_tracking", false);
    }

    public void disconnect() {
    }
}
