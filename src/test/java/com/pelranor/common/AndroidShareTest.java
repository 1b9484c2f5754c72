/*
 * Covers AndroidShare.GameShare, which dispatches on its numeric type string to text, link, photo,
 * app-request, messaging and image shares started from the running lobby activity. Each test
 * starts a new process and lobby, then clears recorded starts and game calls. share() passes fixed
 * title, name, caption and description values and idles the lobby so posted work runs. Results for
 * activities started for a result are replayed by answer(). The share log read from ShadowGame
 * carries the outcome as its second argument and, in most cases, the pass-through parameter as its
 * third.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;
import com.pelranor.sdk.FacebookSdkLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidShareTest {

    private lobby act;
    private ShadowActivity shadow;

    @Before
    public void start() {
        Lobbies.newProcess();
        act = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        shadow = shadowOf(act);
        // Starts made while the lobby launches are dropped, so each test sees only the starts its
        // own shares cause.
        shadow.clearNextStartedActivities();
        ShadowGame.clear();
    }

    private static void share(String type, String image, String appId, String msg, String url, String trans) {
        AndroidShare.GameShare(type, image, appId, msg, url, "title", "name", "caption", "desc", trans);
        Lobbies.idle();
    }

    private void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(act.getPackageManager()).installPackage(facebook);
    }

    private void appsMissing() {
        // With activity checks on, starting an intent that nothing resolves fails, which is how
        // these tests make the target apps absent.
        shadowOf(act.getApplication()).checkActivities(true);
    }

    private File image() throws Exception {
        File f = new File(act.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private void answer(int resultCode, Intent data) {
        IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, resultCode, data);
        Lobbies.idle();
    }

    @Test
    public void textShareSendsMessageAndUrl() {
        // Type 6 sends a plain ACTION_SEND with the message and the URL on two lines.
        share("6", "", "", "hi", "https://d.example/x", "tp");
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("hi\nhttps://d.example/x", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkShareResultsAreReported() {
        // Without the com.facebook.katana package installed, type 7 starts nothing for a result.
        share("7", "", "app", "m", "https://d.example/x", "tp");
        assertNull(shadow.getNextStartedActivityForResult());
        installFacebook();
        share("7", "", "app", "m", "https://d.example/x", "tp");
        assertEquals("https://d.example/x", shadow.peekNextStartedActivityForResult().intent.getStringExtra("link"));
        // Outcomes are logged as 1 for an OK answer with a postId, 0 for a cancel, and -1 for OK
        // without data.
        answer(Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        share("7", "", "app", "m", "https://d.example/x", "tp");
        answer(Activity.RESULT_CANCELED, null);
        share("7", "", "app", "m", "https://d.example/x", "tp");
        answer(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("nativeSendShareLogByPlatformType(7, 1, \"tp\")",
                "nativeSendShareLogByPlatformType(7, 0, \"tp\")", "nativeSendShareLogByPlatformType(7, -1, \"tp\")"),
                ShadowGame.calls());
    }

    @Test
    public void photoShareSendsTheFilesBitmap() throws Exception {
        installFacebook();
        // Type 8 decodes the image file into one bitmap under the photos extra of a
        // com.facebook.katana request.
        share("8", image().getPath(), "", "", "", "tp");
        IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", started.intent.getPackage());
        assertEquals(1, started.intent.getParcelableArrayListExtra("photos", Bitmap.class).size());
    }

    @Test
    public void whatsAppAndMessengerFormsAndMissingApps() {
        // For type 9, appId "0" opens the URL with ACTION_VIEW in com.whatsapp, while "html" sends
        // the URL then the message as text. Type 10 sends the message then the URL to
        // com.facebook.orca.
        share("9", "", "0", "0", "https://d.example/x", "tp");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.whatsapp", view.getPackage());
        assertEquals(Uri.parse("https://d.example/x"), view.getData());
        share("9", "", "html", "m", "https://d.example/x", "tp");
        assertEquals("https://d.example/x\nm", shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        share("10", "", "html", "m", "https://d.example/x", "tp");
        Intent messenger = shadow.getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("m\nhttps://d.example/x", messenger.getStringExtra(Intent.EXTRA_TEXT));

        // Once the apps no longer resolve, each type shows its install prompt toast instead of
        // starting anything.
        appsMissing();
        share("9", "", "0", "0", "https://d.example/x", "tp");
        assertEquals("Please Install WhatsApp.", ShadowToast.getTextOfLatestToast());
        share("10", "", "0", "0", "https://d.example/x", "tp");
        assertEquals("Please Install Facebook Messenger.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameRequestReportsRecipients() {
        // Type 11 passes the message to the request dialog. The logged third argument is the list
        // of recipient ids, each followed by a comma, in place of the pass-through parameter.
        share("11", "", "title", "join", "", "tp");
        assertEquals("join", shadow.peekNextStartedActivityForResult().intent.getStringExtra("message"));
        answer(Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new java.util.ArrayList<>(Arrays.asList("id1", "id2"))));
        assertEquals(Collections.singletonList("nativeSendShareLogByPlatformType(11, 1, \"id1,id2,\")"), ShadowGame.calls());

        // Asked for before the login callbacks are registered, the request's answer still arrives.
        ReflectionHelpers.setStaticField(FacebookSdkLogic.class, "callbackManager", null);
        // Clearing both callbackManager and gameRequestDialog forces gameRequest to build its
        // dialog again from nothing.
        ReflectionHelpers.setStaticField(FacebookSdkLogic.class, "gameRequestDialog", null);
        ShadowGame.clear();
        FacebookSdkLogic.gameRequest("title", "again");
        answer(Activity.RESULT_OK, new Intent().putExtra("request", "r2")
                .putStringArrayListExtra("to", new java.util.ArrayList<>(Arrays.asList("id3"))));
        assertEquals(Collections.singletonList("nativeSendShareLogByPlatformType(11, 1, \"id3,\")"), ShadowGame.calls());
    }

    @Test
    public void facebookLinkFallsBackToTransparam() {
        // Type 12 opens the URL in com.facebook.katana. When that cannot start, the transparam URL
        // is opened in whatever resolves ACTION_VIEW for it, so no package is set.
        share("12", "", "", "", "https://fb.example/p", "https://d.example/fallback");
        assertEquals("com.facebook.katana", shadow.getNextStartedActivity().getPackage());
        appsMissing();
        Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse("https://d.example/fallback"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        // Because activity checks are now on, a browser is registered for the fallback URL alone.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(fallback, browser);
        share("12", "", "", "", "https://fb.example/p", "https://d.example/fallback");
        Intent opened = shadow.getNextStartedActivity();
        assertNull(opened.getPackage());
        assertEquals(fallback.getData(), opened.getData());
    }

    @Test
    public void imageSharesSendAContentUriWithReadPermission() throws Exception {
        String path = image().getPath();
        // The image is shared through the app's ".provider" authority under files/, not as a file
        // path.
        Uri expected = Uri.parse("content://" + act.getPackageName() + ".provider/files/shot.png");
        for (String type : new String[] {"13", "14", "15"}) {
            share(type, path, "", "look", "", "tp");
            Intent sent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(expected, sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
            assertEquals("look", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        // With a missing file, types 14 and 15 start nothing, and only type 15 logs -1.
        share("14", path + ".none", "", "look", "", "tp");
        share("15", path + ".none", "", "look", "", "tp");
        assertNull(shadow.getNextStartedActivity());
        assertEquals(Collections.singletonList("nativeSendShareLogByPlatformType(15, -1, \"tp\")"), ShadowGame.calls());
    }

    @Test
    public void nonNumberTypeShowsOpenException() {
        // A type that is not a number ends in the generic "Open exception." toast.
        share("x", "", "", "", "", "tp");
        assertEquals("Open exception.", ShadowToast.getTextOfLatestToast());
    }
}
