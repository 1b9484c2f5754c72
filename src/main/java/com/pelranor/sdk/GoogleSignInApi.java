/*
 * Wraps Google Sign-In for the game and reports each outcome to native code through
 * AndroidApi.nativeCallBackGoogleAuthResult. initSdk must run first, because it stores the
 * activity and builds the client that requests email and an ID token. GoogleSignIn reports a
 * cached account at once or starts the sign-in activity. The activity's result then has to be
 * passed to handleSignInResult.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.R;

public class GoogleSignInApi {
    private final static String TAG = GoogleSignInApi.class.getSimpleName() + " ";
    /**
     * Null until initSdk; GoogleSignIn and GoogleSignOut both dereference it.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    static Activity m_mainActivity;
    static Context m_context;

    /**
     * A previously signed-in account is reported with code 0 without showing any UI. Otherwise the
     * result returns through the activity's onActivityResult under ON_ACT_RT_GOOGLE_SIGN_IN.
     */
    public static void GoogleSignIn(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_mainActivity);
        if (account == null){
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            m_mainActivity.startActivityForResult(signInIntent, AndroidApi.ON_ACT_RT_GOOGLE_SIGN_IN);
        }else{
            AndroidApi.nativeCallBackGoogleAuthResult(0, account.getId(), account.getIdToken());
        }
    }
    /**
     * Completion is only logged; native code receives no callback for sign-out.
     */
    public static void GoogleSignOut(){
        mGoogleSignInClient
                .signOut()
                .addOnCompleteListener(m_mainActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.e(TAG, "GoogleSignOut");
                    }
                });
    }

    private static void ShowAccount(GoogleSignInAccount account){
        Log.e(TAG, "signInResult:success" + " name:" + account.getDisplayName());
        Log.e(TAG, "signInResult:success" + " id:" + account.getId());
        Log.e(TAG, "signInResult:success" + " token:" + account.getIdToken());
    }
    /**
     * Reports to native: 0 with the account values on success, -2 when the task throws
     * ApiException, and -1 for any other request code.
     */
    public static void handleSignInResult(int requestCode, int resultCode, Intent data){
        if (requestCode == AndroidApi.ON_ACT_RT_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which
                // becomes code -2.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                AndroidApi.nativeCallBackGoogleAuthResult(0, account.getId(), account.getIdToken());
            } catch (ApiException e) {
                Log.e(TAG, "onActivityResult: " + requestCode + " " + resultCode + e);
                AndroidApi.nativeCallBackGoogleAuthResult(-2, "", "");
            }
        }else{
            Log.e(TAG, "onActivityResult requestCode only one: " + data);
            AndroidApi.nativeCallBackGoogleAuthResult(-1, "", "");
        }

    }
    public static void initSdk(Activity mainActivity){
        m_mainActivity = mainActivity;
        m_context = m_mainActivity.getApplicationContext();
        // The ID token request uses the web client id from resources, which is what lets
        // account.getIdToken return a token for native code.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(m_mainActivity.getString(R.string.default_web_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(m_mainActivity, gso);

    }

}
