/*
 * Checks QQShareActivity under Robolectric: which share intent it starts for the QQ and QZone
 * targets, how the result is logged to the game through ShadowGame, and that an empty app id stops
 * it at once. setUp runs the lobby in a new process so that AndroidApi's resource path belongs to
 * this test. share() installs the com.tencent.mobileqq package, sets the share type and
 * pass-through parameter, clears the recorded calls, and then configures and launches the
 * activity.
 */
package com.elleto.jsmj.qqapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;
import com.pelranor.common.ShadowGame;
import com.pelranor.lobby.Lobbies;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QQShareActivityTest {

    private Application app;

    /** The game runs: lobby started (in a fresh process, so its files path is this test's). */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Lobbies.newProcess();
        Lobbies.launch(null);
    }

    private void installQQ() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private QQShareActivity share(int toShare) {
        installQQ();
        // Type 4 and "tp" come back as the first and third arguments of every
        // nativeSendShareLogByPlatformType call asserted below.
        AndroidShare.iShareType = 4;
        AndroidShare.strStaticTransParam = "tp";
        ShadowGame.clear();
        // The eighth argument picks the target. 0 sends to QQ with request code 10103 and a single
        // imageUrl string; 1 sends to QZone with 10104 and a list of image paths. An empty fifth
        // argument is accepted here, while an empty fourth argument makes setup fail.
        QQShareActivity.IniQQShareInfo("T", "S", "https://example.invalid/p", "1101", "", "App", 1, toShare, 0);
        return Robolectric.buildActivity(QQShareActivity.class).setup().get();
    }

    @Test
    public void linkShareToQQWritesTheIconAndLogsCompletion() {
        File icon = new File(AndroidApi.GetSDResPath() + "weixin_icon.png");
        // The icon is deleted first so the assertion proves the activity writes it, rather than
        // finding a copy left earlier.
        icon.delete();
        QQShareActivity activity = share(0);
        assertTrue(icon.isFile() && icon.length() > 0);

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10103, sent.requestCode);
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertEquals(icon.getPath(), sent.intent.getStringExtra("imageUrl"));
        assertEquals("https://example.invalid/p", sent.intent.getStringExtra("targetUrl"));

        // RESULT_OK with an empty intent counts as success: the share is logged with status 0 and
        // the activity finishes.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Collections.singletonList("nativeSendShareLogByPlatformType(4, 0, \"tp\")"), ShadowGame.calls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkShareToQZoneCancelledOrFailedLogsOne() {
        QQShareActivity activity = share(1);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10104, sent.requestCode);
        assertTrue(sent.intent.getStringArrayListExtra("imageUrl").get(0).endsWith("/weixin_icon.png"));
        // A cancelled result with no data logs status 1 and also finishes the activity.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // This second launch reuses the static share info set by share(1). An error code inside an
        // OK result is shown as a toast of its errorMessage and also logs 1, so two identical log
        // calls are expected.
        activity = Robolectric.buildActivity(QQShareActivity.class).setup().get();
        sent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra("errorCode", -3).putExtra("errorMessage", "busy"));
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.nCopies(2, "nativeSendShareLogByPlatformType(4, 1, \"tp\")"), ShadowGame.calls());
    }

    @Test
    public void emptyAppIdFailsToStart() {
        ShadowGame.clear();
        // With an empty app id, the activity finishes during setup, shows the failure toast, and
        // reports -100 through the auth callback instead of the share log.
        QQShareActivity.IniQQShareInfo("T", "S", "https://example.invalid/p", "", "", "App", 1, 0, 0);
        assertTrue(Robolectric.buildActivity(QQShareActivity.class).setup().get().isFinishing());
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("nativeCallBackWXAuthReult(-100, \"初始化失败\")"), ShadowGame.calls());
    }
}
