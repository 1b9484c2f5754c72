/*
 * Tests Facebook and Google sign-in started from AndroidThirdApi, run under Robolectric. The lobby
 * is launched as a new process, and each sign-in starts an activity for result from it. answer()
 * plays the sign-in app's reply back into the lobby, after which the result appears among the
 * native calls recorded by ShadowGame. The tests cover the reported callback, reuse of a signed-in
 * account without starting a new activity, and sign-out.
 */
package com.pelranor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelranor.common.AndroidThirdApi;
import com.pelranor.common.R;
import com.pelranor.common.ShadowGame;
import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private lobby act;

    @Before
    public void start() {
        Lobbies.newProcess();
        act = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        // Clears activities started during launch, so getNextStartedActivityForResult sees only
        // the sign-in request.
        shadowOf(act).clearNextStartedActivities();
        ShadowGame.clear();
    }

    /** The sign-in app answers the request the lobby started; the answer arrives through the lobby. */
    private void answer(int requestCode, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(act);
        IntentForResult started = shadow.getNextStartedActivityForResult();
        // The test fails if the request code differs: 0xface for Facebook, 24 for Google.
        assertEquals(requestCode, started.requestCode);
        shadow.receiveResult(started.intent, resultCode, data);
        // Lobbies.idle() runs before returning, so callers can assert on ShadowGame.calls() right
        // away.
        Lobbies.idle();
    }

    @Test
    public void facebookLoginIsReportedThenReusedUntilLogout() {
        AndroidThirdApi.facebookLogin("");
        answer(0xface, Activity.RESULT_OK, new Intent().putExtra("access_token", "t1").putExtra("user_id", "u1"));
        // Success reports 1, followed by the token and user id taken from the reply's access_token
        // and user_id extras.
        assertEquals(Collections.singletonList("nativeCallBackFBAuthReult(1, \"t1\", \"u1\")"), ShadowGame.calls());
        assertTrue(FacebookSdkLogic.isFacebookLogin());

        ShadowGame.clear();
        AndroidThirdApi.facebookLogin("");
        // A second login starts no activity and reports the stored token and id again.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList("nativeCallBackFBAuthReult(1, \"t1\", \"u1\")"), ShadowGame.calls());

        AndroidThirdApi.facebookLogingOut("");
        assertFalse(FacebookSdkLogic.isFacebookLogin());
    }

    @Test
    public void facebookLoginCancelAndErrorAreReported() {
        AndroidThirdApi.facebookLogin("");
        // A cancelled reply reports 0 with the cancel text, and an OK reply with no extras reports
        // 0 with the error text. Neither signs the user in.
        answer(0xface, Activity.RESULT_CANCELED, null);
        AndroidThirdApi.facebookLogin("");
        answer(0xface, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("nativeCallBackFBAuthReult(0, \"Cancel the login\", \"Cancel the login\")",
                "nativeCallBackFBAuthReult(0, \"Login error, please try again.\", \"Login error, please try again.\")"),
                ShadowGame.calls());
        assertFalse(FacebookSdkLogic.isFacebookLogin());
    }

    @Test
    public void googleSignInReportsAccountUntilSignOut() {
        AndroidThirdApi.GoogleSignIn("");
        // peek leaves the request queued, so answer() below can still take it.
        IntentForResult started = shadowOf(act).peekNextStartedActivityForResult();
        // The request carries the app's default_web_client_id string as its server_client_id
        // extra.
        assertEquals(act.getString(R.string.default_web_client_id), started.intent.getStringExtra("server_client_id"));
        answer(24, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "tok"));
        // Google success reports 0, where Facebook reports 1, followed by the reply's id and
        // idToken extras.
        assertEquals(Collections.singletonList("nativeCallBackGoogleAuthResult(0, \"g1\", \"tok\")"), ShadowGame.calls());

        ShadowGame.clear();
        AndroidThirdApi.GoogleSignIn("");
        // While signed in, a second GoogleSignIn starts no activity and reports the stored account
        // again.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList("nativeCallBackGoogleAuthResult(0, \"g1\", \"tok\")"), ShadowGame.calls());

        AndroidThirdApi.GoogleSignOut("");
        ShadowGame.clear();
        AndroidThirdApi.GoogleSignIn("");
        answer(24, Activity.RESULT_CANCELED, null);
        // After sign-out a new request starts; cancelling it reports -2 with an empty id and
        // token.
        assertEquals(Collections.singletonList("nativeCallBackGoogleAuthResult(-2, \"\", \"\")"), ShadowGame.calls());
    }
}
