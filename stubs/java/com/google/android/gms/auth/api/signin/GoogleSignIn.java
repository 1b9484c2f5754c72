/*
 * Stand-in for Google Play services' GoogleSignIn, a sign-in service that is not rebuilt. The
 * sign-in screen answers with a result whose data carries the account as extras "id", "idToken"
 * and "displayName"; data without an account (a cancel, an error) makes the task fail with an
 * ApiException. A signed-in account is kept in the app's shared preferences until sign-out, as
 * Play services keeps it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = store(context);
        String id = p.getString("id", null);
        return id == null ? null
                : new GoogleSignInAccount(id, p.getString("idToken", null), p.getString("displayName", null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            task.setException(new ApiException(data == null ? "Sign-in result carries no data" : "Sign-in result carries no account"));
            return task;
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("idToken"), data.getStringExtra("displayName"));
        store(ActivityThread.currentApplication()).edit()
                .putString("id", account.getId()).putString("idToken", account.getIdToken())
                .putString("displayName", account.getDisplayName())
                .commit();
        task.setResult(account);
        return task;
    }
}
