package com.pelranor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelranor.common.AndroidApi;

/**
 * Static bridge for sign-in. initSdk must run first, since it sets the client and activity the
 * other methods use.
 */
public class GoogleSignInApi {
    private final static String TAG = GoogleSignInApi.class.getSimpleName() + " ";
    private static b_2 mGoogleSignInClient;

    static Activity m_mainActivity;
    static Context m_context;

    public static void GoogleSignIn(){
        GoogleSignInAccount account = a_2.c(m_mainActivity);
        if (account == null){
            Intent signInIntent = mGoogleSignInClient.q();
            // Request code 24 must match the check in handleSignInResult.
            m_mainActivity.startActivityForResult(signInIntent, 24);
        }else{
            // An existing account is reported at once with code 0, without starting the sign-in
            // activity.
            AndroidApi.nativeCallBackGoogleAuthResult(0, account.m(), account.o());
        }
    }
    public static void GoogleSignOut(){
        mGoogleSignInClient
                .s()
                .b(m_mainActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.e(TAG, "GoogleSignOut");
                    }
                });
    }

    private static void ShowAccount(GoogleSignInAccount account){
        Log.e(TAG, "signInResult:success" + " name:" + account.f());
        Log.e(TAG, "signInResult:success" + " id:" + account.m());
        Log.e(TAG, "signInResult:success" + " token:" + account.o());
    }
    /**
     * Reports to native: 0 with the account values on success, -2 when the task throws l1.b_2, and
     * -1 for any other request code.
     */
    public static void handleSignInResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 24) {
            Task<GoogleSignInAccount> task = a_2.d(data);
            try {
                GoogleSignInAccount account = task.k(l1.b_2.class);
                AndroidApi.nativeCallBackGoogleAuthResult(0, account.m(), account.o());
            } catch (l1.b_2 e) {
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
        // Options are built once here, and the resulting client is reused by GoogleSignIn and
        // GoogleSignOut.
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.l)
                .b()
                .c(m_mainActivity.getString(b3.a_2.a))
                .a();
        mGoogleSignInClient = a_2.a(m_mainActivity, gso);

    }

}
