/*
 * Robolectric tests for WebViewDialog as the game opens it through AndroidApi.OpenWebView and
 * OpenWebViewWithSize. What the game is told is read from the native calls that ShadowGame
 * records. open() launches the lobby at most once per test, opens the page, idles the main looper
 * and clears the recorded calls, so each assertion sees only calls made after the dialog is up.
 * AndroidApi keeps the shown dialog in a static field, which forgetDialog nulls after every test.
 * The tests cover reuse of a showing dialog, closing exactly once by any route, JS callbacks, the
 * file chooser, and hidden dialogs found after a resume or through queued WEB_VIEW_QUIT_MSG
 * messages.
 */
package com.pelranor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {

    private static final String URL = "https://example.test/a";

    private lobby activity;

    /** Starts the lobby and opens the page as the game does; returns the dialog shown. */
    private WebViewDialog open(String needRotate) {
        // Some tests set the activity themselves, for example from a controller, so a lobby is
        // only launched when none is set yet.
        if (activity == null) activity = Lobbies.launch(null);
        AndroidApi.OpenWebView(URL, "1", needRotate);
        Lobbies.idle();
        // Clearing the calls here means that nothing the opening itself reported counts toward
        // later assertions.
        ShadowGame.clear();
        return (WebViewDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due. This drives the
        // delayed checks for stale dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int closes() {
        int n = 0;
        // Counts only the nativeWebViewClose() calls recorded since the last clear.
        for (String c : ShadowGame.calls()) if (c.equals("nativeWebViewClose()")) n++;
        return n;
    }

    @After
    public void forgetDialog() throws Exception {
        // AndroidApi keeps the open dialog in a static that outlives the test's lobby.
        Field f = AndroidApi.class.getDeclaredField("myWebView");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void openShowsTitledPageOnceWhileShowing() throws Exception {
        WebViewDialog dialog = open("0");
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.webViewFrameLayout) != null);
        // The game's second argument is what the dialog shows as its title.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(URL, shadowOf(dialog.getWebView()).getLastLoadedUrl());

        // A second open while the dialog is showing returns the same dialog and does not load the
        // new URL.
        AndroidApi.OpenWebView("https://example.test/b", "1", "0");
        Lobbies.idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(URL, shadowOf(dialog.getWebView()).getLastLoadedUrl());

        // A page that fails to load is replaced by the shipped error page.
        shadowOf(dialog.getWebView()).getWebViewClient().onReceivedError(dialog.getWebView(), -2, "offline", URL);
        // Error code -2 makes the client load the error.html asset. The asset's text is then
        // checked to be that page.
        assertEquals("file:///android_asset/error.html", shadowOf(dialog.getWebView()).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("error.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("could not be loaded"));
        }

        // A download that no app can open leaves the page as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(dialog.getWebView()).getDownloadListener().onDownloadStart("unknown://f.bin", "", "", "", 1);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sizedOpenIsAFloatingWindowOfThatSizeAndTheNextFullOpenIsFullScreen() {
        activity = Lobbies.launch(null);
        // Width 280 and height 200 come in as strings. They become the attributes of a floating
        // window.
        AndroidApi.OpenWebViewWithSize(URL, "1", "280", "200");
        Lobbies.idle();
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().isFloating());
        assertEquals(280, dialog.getWindow().getAttributes().width);
        assertEquals(200, dialog.getWindow().getAttributes().height);
        assertEquals(URL, shadowOf(dialog.getWebView()).getLastLoadedUrl());

        // Closing the sized dialog through the JS quit lets the next full open build a new dialog
        // that is not floating and has MATCH_PARENT width.
        dialog.CallbackByJS("", "true");
        WebViewDialog full = open("0");
        assertTrue(full != dialog);
        assertFalse(full.getWindow().isFloating());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getWindow().getAttributes().width);
    }

    @Test
    public void pageParamReachesGameWithoutClosingButNotFromAnotherSite() {
        WebViewDialog dialog = open("0");
        // The first argument reaches the game as nativeCallBackWebViewReturnParam. "false" as the
        // second argument keeps the dialog open.
        dialog.CallbackByJS("p=1", "false");
        Lobbies.idle();
        assertEquals(List.of("nativeCallBackWebViewReturnParam(\"p=1\")"), ShadowGame.calls());
        assertTrue(dialog.isShowing());

        android.webkit.WebView page = dialog.getWebView();
        // After the page navigates to another host, a callback asking to quit with a parameter
        // produces no call and leaves the dialog showing.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.test/x");
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://other.test/x", null);
        dialog.CallbackByJS("p=2", "true");
        Lobbies.idle();
        assertEquals(List.of("nativeCallBackWebViewReturnParam(\"p=1\")"), ShadowGame.calls());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void jsQuitForwardButtonAndBackCloseOnceAndRestoreOrientation() {
        // Three ways to close: the JS quit, an ACTION_UP touch on the forward button, and the back
        // key. Each is run twice so that the second close is shown to do nothing.
        List<Runnable> closers = new ArrayList<>();
        closers.add(() -> ((WebViewDialog) ShadowDialog.getLatestDialog()).CallbackByJS("", "true"));
        closers.add(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnForward)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
        closers.add(() -> ShadowDialog.getLatestDialog()
                .onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (Runnable closer : closers) {
            // The lobby is portrait, so a page that needs rotating turns the screen to landscape.
            WebViewDialog dialog = open("1");
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            closer.run();
            closer.run();
            Lobbies.idle();
            // Exactly one close is reported. The dialog is hidden and its WebView released, and
            // the lobby is back in portrait.
            assertEquals(List.of("nativeWebViewClose()"), ShadowGame.calls());
            assertFalse(dialog.isShowing());
            assertNull(dialog.getWebView());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        }
    }

    @Test
    public void callBackJSFuncLoadsEscapedCallOnlyIntoOpenPage() {
        WebViewDialog dialog = open("0");
        android.webkit.WebView page = dialog.getWebView();
        // The function name, the four numbers and the quote-escaped string are built into one
        // javascript: URL loaded into the page. With 0 as the second argument, nothing is loaded.
        AndroidApi.CallBackJSFunc("f", 1, 2, 3, 4, "it's");
        assertEquals("javascript:f(1,2,3,4,'it\\'s');", shadowOf(page).getLastLoadedUrl());

        AndroidApi.CallBackJSFunc("g", 0, 2, 3, 4, "x");
        assertEquals("javascript:f(1,2,3,4,'it\\'s');", shadowOf(page).getLastLoadedUrl());

        dialog.CallbackByJS("", "true");
        Lobbies.idle();
        // After the dialog closes, calls no longer reach its page: the last loaded URL stays the
        // first call's.
        AndroidApi.CallBackJSFunc("h", 1, 2, 3, 4, "x");
        assertEquals("javascript:f(1,2,3,4,'it\\'s');", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void fileInputPicksThroughLobbyChooser() {
        WebViewDialog dialog = open("0");
        Uri picked = Uri.parse("content://media/picker/0/1");
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;

        // The file chooser starts ACTION_PICK_IMAGES for a result from the lobby. An OK result
        // gives the callback a one-element array with the picked URI. A canceled result gives it
        // null. Each chooser gets exactly one callback.
        shadowOf(dialog.getWebView()).getWebChromeClient()
                .onShowFileChooser(dialog.getWebView(), callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        shadowOf(dialog.getWebView()).getWebChromeClient()
                .onShowFileChooser(dialog.getWebView(), callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void hiddenDialogIsQuitAfterResumeOnceProtectionPassed() {
        // Built through a controller so the test can drive pause and resume. Lobbies.init sets the
        // activity, so open() does not launch another lobby.
        ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class).setup();
        activity = Lobbies.init(controller);
        WebViewDialog dialog = open("0");
        // A live dialog survives the check that follows its show.
        idle(3000);
        assertTrue(dialog.isShowing());
        assertEquals(0, closes());

        // A hidden dialog is found on resume: within 500 ms one close is reported and its WebView
        // is released.
        dialog.hide();
        controller.pause().resume();
        idle(500);
        assertEquals(1, closes());
        assertNull(dialog.getWebView());

        // Right after a show, the protection keeps a dead dialog until 2 s have passed.
        WebViewDialog second = open("0");
        second.hide();
        controller.pause().resume();
        ShadowGame.clear();
        // For the dialog hidden right after its show, nothing is closed at 1.5 s. One close is
        // reported by 2.5 s.
        idle(1500);
        assertEquals(0, closes());
        idle(1000);
        assertEquals(1, closes());
    }

    @Test
    public void deadDialogIsRebuiltAndItsLateQuitIgnored() {
        // Opening again while the last dialog is hidden builds a new, showing dialog and releases
        // the old one's WebView.
        WebViewDialog dead = open("0");
        dead.hide();
        WebViewDialog fresh = open("0");
        assertTrue(fresh != dead);
        assertTrue(fresh.isShowing());
        assertNull(dead.getWebView());

        // A quit message that still carries the dead dialog leaves the fresh one showing and
        // reports no close.
        Message.obtain(AndroidApi.handlerMsg, AndroidApi.WEB_VIEW_QUIT_MSG, dead).sendToTarget();
        Lobbies.idle();
        assertTrue(fresh.isShowing());
        assertEquals(0, closes());
    }

    @Test
    public void orphanQuitDestroysWithoutSecondClose() {
        WebViewDialog dialog = open("1");
        // The page quits while the stale check's quit for the same dialog is already queued.
        dialog.CallbackByJS("", "true");
        // The JS quit runs first, then the queued quit for the same dialog arrives. Only one close
        // is reported, and portrait is restored.
        Message.obtain(AndroidApi.handlerMsg, AndroidApi.WEB_VIEW_QUIT_MSG, dialog).sendToTarget();
        Lobbies.idle();
        assertEquals(1, closes());
        assertFalse(dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
