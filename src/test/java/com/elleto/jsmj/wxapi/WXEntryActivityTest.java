/*
 * Exercises WXEntryActivity, which both starts WeChat login and share requests and receives
 * WeChat's answers, under Robolectric with WeChat installed or absent through the package manager
 * shadow. Requests are configured by the static Ini* calls, then the activity is launched with no
 * extras, as the game does. Answers are replayed by launching it again with a BaseResp written
 * into its extras. Outgoing requests are read back from the application's next started activity,
 * and what reaches the game is read from ShadowGame's recorded native calls.
 */
package com.elleto.jsmj.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;
import com.pelranor.common.R;
import com.pelranor.common.ShadowGame;
import com.pelranor.lobby.Lobbies;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private Application app;

    /** A fresh app process: no WeChat API built yet, nothing received. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The activity keeps its WeChat API objects in the static fields api and apiSend. Nulling
        // them by reflection makes each test build them again against the packages it has
        // installed.
        for (String name : new String[] {"api", "apiSend"}) {
            java.lang.reflect.Field f = WXEntryActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowGame.clear();
    }

    /** Installs WeChat reporting the given API level as its version. */
    static void installWeChat(Application app, int sdkLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // The level under test is carried as the package's version code, which the activity reads
        // as WeChat's supported level.
        info.setLongVersionCode(sdkLevel);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Launches the entry activity as the game (no extras) or WeChat (its answer) does. */
    private WXEntryActivity launch(BaseResp answer) {
        Intent intent = new Intent(app, WXEntryActivity.class);
        // Writing an answer's fields into the extras makes the activity treat the launch as a
        // WeChat response rather than a new request.
        if (answer != null) {
            Bundle b = new Bundle();
            answer.toBundle(b);
            intent.putExtras(b);
        }
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void loginWithoutWeChatOrWithAnOldOneTellsTheGame() {
        // With WeChat not installed, the activity finishes at once, shows the not-installed toast
        // and reports -100 to the game.
        WXEntryActivity.IniWeXinAuthInfo("wx1");
        assertTrue(launch(null).isFinishing());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // With 570490883 as the version code the second attempt fails with the too-old message,
        // while 0x27000D00, used by the other tests, passes.
        installWeChat(app, 570490883);
        WXEntryActivity.IniWeXinAuthInfo("wx1");
        launch(null);
        assertEquals("微信版本过低", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("nativeCallBackWXAuthReult(-100, \"您当前未未安装微信\")",
                "nativeCallBackWXAuthReult(-100, \"微信版本过低\")"), ShadowGame.calls());
        // Neither failure may start WeChat.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginAsksWeChatAndItsCodeReachesTheGame() {
        installWeChat(app, 0x27000D00);
        WXEntryActivity.IniWeXinAuthInfo("wx1");
        assertTrue(launch(null).isFinishing());

        // The login request is an intent to com.tencent.mm whose extras decode back into a
        // SendAuth.Req with the snsapi_userinfo scope and the app id passed to IniWeXinAuthInfo.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wx1", sent.getStringExtra("appId"));

        // A successful answer carries the code, which the game receives with status 0.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "c0de";
        assertTrue(launch(answer).isFinishing());
        assertEquals(Collections.singletonList("nativeCallBackWXAuthReult(0, \"c0de\")"), ShadowGame.calls());
        // the answer is not taken for a new request
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginCancelledOrRefusedInWeChat() {
        installWeChat(app, 0x27000D00);
        WXEntryActivity.IniWeXinAuthInfo("wx1");
        launch(null);
        SendAuth.Resp answer = new SendAuth.Resp();
        // Cancelled and denied answers are passed on with their error codes, -2 and -4, each with
        // a fixed message.
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        launch(answer);
        answer.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        launch(answer);
        assertEquals(Arrays.asList("nativeCallBackWXAuthReult(-2, \"用户取消授权\")",
                "nativeCallBackWXAuthReult(-4, \"用户拒绝授权\")"), ShadowGame.calls());
    }

    @Test
    public void webPageShareSendsTheIconThumbAndAnswersTheGameAndThePage() {
        // The callback target is a web page dialog opened from the lobby. It is found through the
        // latest dialog's webView, and the game calls made while it opens are cleared.
        Lobbies.launch(null);
        AndroidApi.OpenWebView("https://example.test/a", "1", "0");
        Lobbies.idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        ShadowGame.clear();
        installWeChat(app, 0x27000D00);
        WXEntryActivity.IniShareInfo("T", "Text", "https://example.invalid/dl", "wx1", false, 0);
        // The JS callback name and its arguments are stored for after the share. The page later
        // loads onShared(7,1,8,9,'b1'), with a 1 placed between the first and second stored
        // numbers.
        WXEntryActivity.IniWeXinShareSuccJSCallBack("onShared", 7, 8, 9, "b1");
        // With false as IniShareInfo's fifth argument, the request goes to the session scene.
        launch(null);

        Intent sent = shadowOf(app).getNextStartedActivity();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://example.invalid/dl", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Text", req.message.description);
        // The thumbnail must equal the bundled weixin_icon encoded by Util.bmpToByteArray, and
        // must stay at or under 30 KB by integer division.
        byte[] icon = Util.bmpToByteArray(BitmapFactory.decodeResource(app.getResources(), R.drawable.weixin_icon), true);
        assertArrayEquals(icon, req.message.thumbData);
        assertTrue(req.message.thumbData.length / 1024 <= 30);

        // These are set after the request, so the answer's log uses type 3 and "tp". Handling the
        // answer then resets iShareType to -1.
        AndroidShare.iShareType = 3;
        AndroidShare.strStaticTransParam = "tp";
        launch(new SendMessageToWX.Resp());
        assertEquals(Collections.singletonList("nativeSendShareLogByPlatformType(3, 0, \"tp\")"), ShadowGame.calls());
        assertEquals(-1, AndroidShare.iShareType);
        assertEquals("javascript:onShared(7,1,8,9,'b1');", shadowOf(page).getLastLoadedUrl());
        // the page is kept in a static that outlives this test's lobby
        ReflectionHelpers.setStaticField(AndroidApi.class, "myWebView", null);
    }

    @Test
    public void imageShareForFriendsGoesToTheTimelineAndAMissingFileFails() throws Exception {
        installWeChat(app, 0x27000D00);
        File shot = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With true as the third argument, the image request goes to the timeline scene.
        WXEntryActivity.IniImgShareInfo(shot.getPath(), "wx1", true, 32, 32);
        launch(null);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        // A path with no file fails before WeChat is started: a toast, a vac result of 0 with the
        // message, and no outgoing intent.
        WXEntryActivity.IniImgShareInfo(app.getFilesDir() + "/none.png", "wx1", true, 32, 32);
        assertTrue(launch(null).isFinishing());
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("nativeCallBackVacResult(0, \"null\", \"图片不存在\", 0)"), ShadowGame.calls());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
