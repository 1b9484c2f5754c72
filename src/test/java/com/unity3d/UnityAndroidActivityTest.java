/*
 * Tests how UnityAndroidActivity and com.base.AndroidApi pass launch data, lifecycle events and
 * web view results to Unity, and how a Unity result returns to the lobby game. Every message is
 * checked in UnityPlayer.sent() as object|function|event|code|data. launch records the list's
 * length first, so sent() returns only what arrived after that launch. Setup clears AndroidApi's
 * static callback and web view fields by reflection.
 */
package com.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.base.AndroidApi;
import com.base.MyWebView;
import com.pelranor.common.ShadowGame;
import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;
import com.unity3d.player.CommonApi;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidActivityTest {

    /**
     * Size of UnityPlayer.sent() at the last launch; sent() starts its sublist at this index.
     */
    private int mark;

    /** As in a new process: Unity has named no callback and no web dialog is open. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(AndroidApi.class, "m_callbackGameObject", null);
        ReflectionHelpers.setStaticField(AndroidApi.class, "m_callbackFunction", null);
        ReflectionHelpers.setStaticField(AndroidApi.class, "myWebView", null);
    }

    private ActivityController<UnityAndroidActivity> launch(Intent intent) {
        // The mark is taken before setup, so messages sent while the activity starts are included.
        mark = UnityPlayer.sent().size();
        return Robolectric.buildActivity(UnityAndroidActivity.class, intent).setup();
    }

    private static Intent unityData(String data) {
        return new Intent(Intent.ACTION_MAIN).putExtra("UNITY_DATA", data);
    }

    /** What Unity received since the last launch. */
    private List<String> sent() {
        List<String> all = UnityPlayer.sent();
        return all.subList(mark, all.size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setCallBackReplaysLaunchDataAndEarlierMessagesAreDropped() {
        launch(unityData("{\"uid\":7}"));
        // onResume ran before Unity named its callback: nothing reaches Unity.
        assertTrue(sent().isEmpty());

        AndroidApi.SetCallBack("Obj", "Fn");
        // SetCallBack replays the UNITY_DATA extra as a cmdline message with code 0.
        assertEquals(List.of("Obj|Fn|cmdline|0|{\"uid\":7}"), sent());
    }

    @Test
    public void pauseAndResumeReachUnity() {
        ActivityController<UnityAndroidActivity> c = launch(unityData("x"));
        AndroidApi.SetCallBack("Obj", "Fn");
        c.pause().resume();
        // Lifecycle events carry code 0 and empty data, and follow the replayed cmdline message.
        assertEquals(List.of("Obj|Fn|cmdline|0|x", "Obj|Fn|onPause|0|", "Obj|Fn|onResume|0|"), sent());
    }

    @Test
    public void webViewLoadsUrlAndReportsPageParamAndClose() {
        launch(unityData("x"));
        AndroidApi.SetCallBack("Obj", "Fn");
        String url = "https://pages.test/event";
        AndroidApi.OpenWebView(url, "Event", "0");
        idle();

        MyWebView dialog = (MyWebView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(com.pelranor.common.R.id.webView);
        // The dialog's WebView loaded the exact url passed to OpenWebView.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A second page asked for while the first is shown leaves the first on screen.
        AndroidApi.OpenWebView("https://pages.test/other", "Other", "0");
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A page of another site reached from it cannot call back.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.test/x", null);
        // Made while the page is on another site, this call sends no webparam message.
        dialog.CallbackByJS("bad", "true");
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // Back on the opened site, the call's data is sent as webparam. Afterwards the dialog is
        // closed and a webclose message carries the first url.
        dialog.CallbackByJS("k=v", "true");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Obj|Fn|cmdline|0|x", "Obj|Fn|webparam|0|k=v", "Obj|Fn|webclose|0|" + url), sent());
    }

    @Test
    public void unityResultComesBackToTheLobbyGame() {
        Lobbies.newProcess();
        lobby lobby = Lobbies.launch(null);
        // The lobby's AndroidApi starts the Unity activity for result and answers "true".
        assertEquals("true", com.pelranor.common.AndroidApi.OpenActivity(
                UnityAndroidActivity.class.getName(), "in", "false"));
        ShadowActivity.IntentForResult started = shadowOf(lobby).getNextStartedActivityForResult();
        assertEquals(com.pelranor.common.AndroidApi.START_UNITY_ACTIVITY, started.requestCode);

        // The started intent is used to launch Unity, as the system would.
        UnityAndroidActivity unity = launch(started.intent).get();
        // CommonApi.OpenActivity with the lobby class name and "d1" sets Unity's result, so finish
        // returns RESULT_OK.
        CommonApi.OpenActivity("com.pelranor.lobby.lobby", "d1");
        unity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(unity).getResultCode());
        // The result is delivered to the lobby by hand, and the lobby passes "d1" on to the game
        // as nativeUnityBackCocosData.
        shadowOf(lobby).receiveResult(started.intent, shadowOf(unity).getResultCode(), shadowOf(unity).getResultIntent());
        assertTrue(ShadowGame.calls().contains("nativeUnityBackCocosData(\"d1\")"));
    }
}
