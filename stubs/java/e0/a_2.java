/*
 * Stand-in for the Facebook SDK's AccessToken (obfuscated e0.a_2). The current token is kept in
 * the app's shared preferences, as the SDK caches it, until logout.
 */
package e0;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class a_2 {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresAtMillis;

    public a_2(String token, String userId, Set<String> permissions, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.expiresAtMillis = expiresAtMillis;
    }

    /** getCurrentAccessToken: null when nobody is logged in. */
    public static a_2 d() {
        SharedPreferences p = prefs();
        String token = p.getString("token", null);
        if (token == null) {
            return null;
        }
        String perms = p.getString("permissions", "");
        return new a_2(token, p.getString("user_id", null),
                new HashSet<>(perms.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(perms.split(","))),
                p.getLong("expires", 0));
    }

    /** setCurrentAccessToken: null clears it. */
    public static void setCurrent(a_2 t) {
        SharedPreferences.Editor e = prefs().edit().clear();
        if (t != null) {
            e.putString("token", t.token).putString("user_id", t.userId)
                    .putString("permissions", String.join(",", t.permissions))
                    .putLong("expires", t.expiresAtMillis);
        }
        e.commit();
    }

    private static SharedPreferences prefs() {
        return E_2.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** getToken. */
    public String n() {
        return token;
    }

    /** getUserId. */
    public String m() {
        return userId;
    }

    /** isExpired. */
    public boolean o() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    /** getPermissions. */
    public Set<String> k() {
        return permissions;
    }
}
