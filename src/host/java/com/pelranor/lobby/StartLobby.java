/*
 * Builds the launch intent from system properties, starts the lobby activity through Lobbies, and
 * dumps its window's view tree once right after launch and once after lobby.onNativeLoginUiReady
 * and two Lobbies.idle calls, so the two dumps can be compared. It then reports the newest alert
 * dialog and the native calls ShadowGame recorded.
 */
package com.pelranor.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.pelranor.common.ShadowGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the lobby under Robolectric, optionally with a deep link (-Dlink=URI) or push
 * extras (-Dpush="from_push=1 bizId=b1 ..."), plays the game's part by reporting the login UI
 * ready, and prints the view tree before and after, and every native call the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLobby {

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            // A deep link replaces the plain MAIN intent; the push extras below are then added to
            // whichever intent was chosen.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // An unset property gives [""], which has no '=' and adds nothing; "a=b=c" splits at the
        // first '=', giving extra a = "b=c"; a pair starting with '=' is skipped; every value is a
        // String.
        for (String pair : System.getProperty("push", "").trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        lobby activity = Lobbies.launch(intent);
        System.out.println("== view tree after start");
        print(activity.getWindow().getDecorView(), "");
        lobby.onNativeLoginUiReady();
        Lobbies.idle();
        Lobbies.idle();
        System.out.println("== view tree after the game reported its login UI ready");
        print(activity.getWindow().getDecorView(), "");
        // Null when no alert dialog has been shown, printed as "none".
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== dialog: " + (dialog == null ? "none"
                : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()));
        System.out.println("== native calls the game received");
        for (String call : ShadowGame.calls()) {
            System.out.println(call);
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        try {
            // Ids that are not resource entries throw NotFoundException, so such views print with
            // no @name.
            id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException ignore) {
        }
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth indents its children two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
