/*
 * Stand-in for the Facebook SDK's LoginManager, a sign-in service that is not rebuilt.
 * logInWithReadPermissions starts the Facebook app's login screen for a result; the result comes
 * back through the callback manager: RESULT_CANCELED is a cancel, an OK result carries the extras
 * "access_token", "user_id", optional "granted_scopes" (comma separated) and "expires_in"
 * (seconds, 60 days when absent); a result without a token is an authorization error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    private String loginBehavior = "NATIVE_WITH_FALLBACK";
    private String defaultAudience = "FRIENDS";

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public String getLoginBehavior() {
        return loginBehavior;
    }

    public LoginManager setLoginBehavior(String behavior) {
        loginBehavior = behavior;
        return this;
    }

    public String getDefaultAudience() {
        return defaultAudience;
    }

    public LoginManager setDefaultAudience(String audience) {
        defaultAudience = audience;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String token = data == null ? null : data.getStringExtra("access_token");
            if (token == null) {
                callback.onError(new FacebookAuthorizationException("Login result carries no access token"));
                return;
            }
            String scopes = data.getStringExtra("granted_scopes");
            long expiresIn = data.getLongExtra("expires_in", 60L * 24 * 3600);
            AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"),
                    new HashSet<>(scopes == null ? Arrays.<String>asList() : Arrays.asList(scopes.split(","))),
                    System.currentTimeMillis() + expiresIn * 1000);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(FacebookSdk.FACEBOOK_APP)
                .putExtra("client_id", activity.getPackageName())
                .putExtra("scope", String.join(",", permissions))
                .putExtra("login_behavior", loginBehavior)
                .putExtra("default_audience", defaultAudience);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
