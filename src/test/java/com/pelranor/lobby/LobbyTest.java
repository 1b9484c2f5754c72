/*
 * Robolectric tests that start the lobby activity through Lobbies and check what it did by reading
 * ShadowGame's list of native calls, each recorded as a formatted string such as
 * nativeSendUserData("1"). The tests cover the splash overlay at launch, a deep link forwarded by
 * DeepLinkHandlerActivity, and push clicks tracked across new intents, stopping and recreation.
 * Tests that need the activity controller again build it themselves and call Lobbies.init on it,
 * instead of using Lobbies.launch.
 */
package com.pelranor.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelranor.common.AndroidThirdApi;
import com.pelranor.common.ShadowGame;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    /**
     * Runs before each test, so static flags and recorded native calls from an earlier test cannot
     * satisfy or break the next one's assertions.
     */
    @Before
    public void newProcess() {
        Lobbies.newProcess();
    }

    /**
     * Scans only the decor view's direct children and picks the first RelativeLayout whose first
     * child is an ImageView; it returns null when there is none, which is how the first test
     * checks that the splash was removed.
     */
    private static RelativeLayout splash(lobby activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof RelativeLayout
                    && ((RelativeLayout) decor.getChildAt(i)).getChildAt(0) instanceof ImageView) {
                return (RelativeLayout) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A test that needs a later click calls putExtra("bizId", ...) again on this intent, which
     * replaces "b1" while the other extras stay the same.
     */
    private static Intent pushClick() {
        return new Intent(Intent.ACTION_MAIN).putExtra("from_push", "1").putExtra("bizId", "b1")
                .putExtra("arg1", "a1").putExtra("arg2", "a2").putExtra("userId", "u1");
    }

    /**
     * Matches whole strings only, so a call sent twice counts 2; asserting 1 is how the tests
     * check that a click is tracked exactly once.
     */
    private static int count(String call) {
        return Collections.frequency(ShadowGame.calls(), call);
    }

    @Test
    public void launchShowsSplashOverGameViewUntilLoginUiIsReady() {
        lobby activity = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        RelativeLayout splash = splash(activity);
        // The splash must be the decor's last child, so it is drawn above the game view until the
        // login UI is ready.
        assertTrue(splash != null && decor.indexOfChild(splash) == decor.getChildCount() - 1);
        assertTrue(activity.findViewById(android.R.id.content) instanceof ViewGroup);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL surface sits two levels down: the first child of the first child of the content
        // view.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        lobby.onNativeLoginUiReady();
        // Each idle covers 100 ms of the main looper; the second one also runs tasks posted while
        // the first was running.
        Lobbies.idle();
        Lobbies.idle();
        assertNull(splash(activity));
        List<String> calls = ShadowGame.calls();
        // A plain launch intent carries no extra data, so the game receives the literal text null;
        // this must come before nativeSendUserData("1"), and the call list is printed if the order
        // check fails.
        int data = calls.indexOf("nativeSendUserData(\"game_ProcessExtraData=null\")");
        assertTrue(calls.toString(), data >= 0 && calls.indexOf("nativeSendUserData(\"1\")") > data);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deepLinkReachesTheGameThroughTheLinkHandler() {
        Uri link = Uri.parse("dmnopen://open?roomid=7");
        DeepLinkHandlerActivity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The handler activity starts the lobby itself; getNextStartedActivity returns that
        // forwarded intent, which is then used to launch the lobby.
        Intent forwarded = shadowOf(handler).getNextStartedActivity();
        assertEquals(lobby.class.getName(), forwarded.getComponent().getClassName());

        Lobbies.launch(forwarded);
        assertEquals(1, count("nativeSendUserData(\"game_ProcessExtraData=dmnopen://open?roomid=7\")"));
        // Besides being sent to the game, the link can be read back through sdkThirdGetCommInfo
        // under "getDxUrl".
        assertEquals("dmnopen://open?roomid=7", AndroidThirdApi.sdkThirdGetCommInfo("getDxUrl", ""));
    }

    @Test
    public void pushClickIsTrackedOnceWithTheStateItArrivedIn() {
        ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class, pushClick()).setup();
        Lobbies.init(controller);
        // The first argument records the state the click arrived in: 1 for the launch intent, 2
        // for a new intent while resumed, and 3 after pause and stop.
        assertEquals(1, count("nativeTrackPushClick(1, \"b1\", \"a1\", \"a2\", \"u1\")"));
        // Only checks that the push extra data was sent at least once, not how many times.
        assertTrue(count("nativeSendUserData(\"game_ProcessExtraData_Push=null\")") >= 1);

        controller.newIntent(pushClick().putExtra("bizId", "b2"));
        Lobbies.idle();
        assertEquals(1, count("nativeTrackPushClick(2, \"b2\", \"a1\", \"a2\", \"u1\")"));

        controller.pause().stop();
        controller.newIntent(pushClick().putExtra("bizId", "b3"));
        Lobbies.idle();
        assertEquals(1, count("nativeTrackPushClick(3, \"b3\", \"a1\", \"a2\", \"u1\")"));
    }

    @Test
    public void queuedPushClickSurvivesRecreation() {
        ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class, pushClick()).setup();
        // The activity is recreated before init waits for native setup; the click from the first
        // instance must still be tracked exactly once, with state 1.
        controller.recreate();
        Lobbies.init(controller);
        Lobbies.idle();
        assertEquals(1, count("nativeTrackPushClick(1, \"b1\", \"a1\", \"a2\", \"u1\")"));
    }
}
