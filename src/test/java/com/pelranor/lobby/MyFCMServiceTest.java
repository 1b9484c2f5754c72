/*
 * Tests MyFCMService inside a started lobby: how FCM tokens reach the game and AppsFlyer, when a
 * message becomes a notification, and how tapping that notification travels through
 * DeepLinkHandlerActivity back into the lobby as a tracked push click. Messages and new tokens are
 * delivered by building the service with the broadcast intent and running one start command.
 * Posted notifications are read from the shadow NotificationManager.
 */
package com.pelranor.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.ShadowGame;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyFCMServiceTest {

    @Before
    public void newProcess() {
        Lobbies.newProcess();
        // Resets a static AndroidApi flag that Lobbies.newProcess leaves untouched.
        ReflectionHelpers.setStaticField(AndroidApi.class, "m_bFetchingFCMToken", false);
    }

    /**
     * Only title, body and message id vary; link and bizId are fixed, so a null or empty title or
     * body can be used to check that nothing is posted.
     */
    private static Intent message(String title, String body, String id) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id)
                .putExtra("title", title).putExtra("body", body)
                .putExtra("link", "dmnclub://open?club=5").putExtra("bizId", "b9");
    }

    private static void deliver(Intent fcmIntent) {
        // Creates a fresh service for each delivery and runs onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(MyFCMService.class, fcmIntent).create().startCommand(0, 1);
    }

    private static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    @Test
    public void fcmTokenReachesTheGameOnceFetchedAndNewTokensReplaceIt() {
        Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        // Right after launch the token is still empty; it is filled in only once the main looper
        // has run.
        assertEquals("", AndroidApi.getFCMToken());
        Lobbies.idle();
        String token = AndroidApi.getFCMToken();
        assertFalse(token.isEmpty());
        assertTrue(ShadowGame.calls().contains("nativeCallBackCommonData(4, \"" + token + "\")"));
        assertEquals(token, AndroidApi.getFCMToken());

        // A NEW_TOKEN intent carrying "t2" must reach the game with code 4, become AppsFlyer's
        // uninstall token, and replace the stored token.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t2"));
        assertTrue(ShadowGame.calls().contains("nativeCallBackCommonData(4, \"t2\")"));
        assertEquals("t2", AppsFlyerLib.getInstance().uninstallToken());
        assertEquals("t2", AndroidApi.getFCMToken());
    }

    @Test
    public void backgroundMessageNotificationOpensTheLobbyWithTheClick() {
        ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class, new Intent(Intent.ACTION_MAIN)).setup();
        Lobbies.init(controller);
        // Pausing and stopping puts the lobby in the background, which is the state in which a
        // message is posted as a notification.
        controller.pause().stop();

        deliver(message("Title", "Body", "m1"));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("game_notification_channel", notification.getChannelId());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));

        // The intent saved in the notification's PendingIntent is opened through the link handler,
        // just as a tap would do.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        DeepLinkHandlerActivity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, click).setup().get();
        Intent forwarded = shadowOf(handler).getNextStartedActivity();
        assertEquals(lobby.class.getName(), forwarded.getComponent().getClassName());
        controller.newIntent(forwarded);
        Lobbies.idle();
        // State 3 because the lobby was stopped; the three trailing nulls are there because the
        // message carries no arg1, arg2 or userId extras.
        assertTrue(ShadowGame.calls().contains("nativeTrackPushClick(3, \"b9\", null, null, null)"));
        assertTrue(ShadowGame.calls().contains("nativeSendUserData(\"game_ProcessExtraData_Push=dmnclub://open?club=5\")"));
    }

    @Test
    public void nothingIsPostedInTheForegroundOrWithoutTitleAndBody() {
        ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class, new Intent(Intent.ACTION_MAIN)).setup();
        Lobbies.init(controller);
        // Message m1 arrives in the foreground; m2 has a null body and m3 an empty title, and none
        // of the three may be posted.
        deliver(message("Title", "Body", "m1"));
        controller.pause().stop();
        deliver(message("Title", null, "m2"));
        deliver(message("", "Body", "m3"));
        assertEquals(0, posted().size());
    }
}
