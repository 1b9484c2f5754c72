/*
 * Stand-in for the Facebook SDK's AccessToken. The current token is kept in the app's shared
 * preferences, as the SDK caches it, until logout.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, Set<String> permissions, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        // The caller's set is wrapped without a copy and null fails, whereas the SDK copies the
        // set and treats null as empty.
        this.permissions = Collections.unmodifiableSet(permissions);
        this.expiresAtMillis = expiresAtMillis;
    }

    /** Null when nobody is logged in. */
    public static AccessToken getCurrentAccessToken() {
        SharedPreferences p = prefs();
        String token = p.getString("token", null);
        if (token == null) {
            return null;
        }
        String perms = p.getString("permissions", "");
        return new AccessToken(token, p.getString("user_id", null),
                new HashSet<>(perms.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(perms.split(","))),
                p.getLong("expires", 0));
    }

    /** A null token clears it. */
    public static void setCurrentAccessToken(AccessToken t) {
        SharedPreferences.Editor e = prefs().edit().clear();
        if (t != null) {
            e.putString("token", t.token).putString("user_id", t.userId)
                    .putString("permissions", String.join(",", t.permissions))
                    .putLong("expires", t.expiresAtMillis);
        }
        // Only the preferences change here; the SDK also broadcasts the token change to its
        // listeners.
        e.commit();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
