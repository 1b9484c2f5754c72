/*
 * Tests the AppsFlyer bridge in AppsFlyerApi and SafeCallNative: custom events logged with client
 * info, the launch link turned into deep link data for the game, conversion data and the deferred
 * flag at first start, the order in which a link value is chosen, and native calls queued until
 * the native library is reported loaded. Results are read from ShadowGame's recorded calls, from
 * the events AppsFlyerLib records, and from sdkThirdGetCommInfo.
 */
package com.pelranor.sdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.pelranor.common.AndroidThirdApi;
import com.pelranor.common.ShadowGame;
import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

    @Before
    public void newProcess() {
        Lobbies.newProcess();
        // Also resets SafeCallNative's loaded flag and AppsFlyerApi's static link value and
        // deferred flag, none of which Lobbies.newProcess clears.
        SafeCallNative.setSoLoaded(false);
        AppsFlyerApi.m_DeepLinkValue = "";
        AppsFlyerApi.m_Isdeferred = false;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static List<String> sentLinks() {
        // Keeps only the nativeSendDeepLink calls, in the order they were sent.
        return ShadowGame.calls().stream().filter(c -> c.startsWith("nativeSendDeepLink")).collect(Collectors.toList());
    }

    @Test
    public void afEventLogsTheEventWithUserMacAndClientInfo() {
        Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        AppsFlyerApi.SetClientInfo("c1", "h1");
        AndroidThirdApi.sdkThirdApiCommand("af_event", "login_game", "u1", "mac1", "", "");
        List<String> events = AppsFlyerLib.getInstance().loggedEvents();
        // The last logged event holds the event name followed by its values, with keys in
        // alphabetical order.
        assertEquals("login_game {client_id=c1, hmr_id=h1, mac=mac1, user_id=u1}", events.get(events.size() - 1));
    }

    @Test
    public void linkOfTheLaunchReachesTheGameAsDeepLinkData() {
        Lobbies.launch(link("https://go.example/r?deep_link_value=room5&gameid=7"));
        List<String> calls = ShadowGame.calls();
        // Required order: code 1 with the deepLink object whose status is FOUND, then code 5 with
        // deep_link_value room5, then nativeSendDeepLink("room5").
        int found = indexOf(calls, "nativeCallBackCommonData(1, \"{\"deepLink\":{");
        int click = indexOf(calls, "nativeCallBackCommonData(5, \"{\"deep_link_value\":\"room5\"");
        int sent = calls.indexOf("nativeSendDeepLink(\"room5\")");
        assertTrue(calls.toString(), found >= 0 && click > found && sent > click);
        assertTrue(calls.get(found).contains("\"status\":\"FOUND\""));
        // A launch with a link reports af_deferred "0", while a plain first launch reports "1".
        assertEquals("0", AndroidThirdApi.sdkThirdGetCommInfo("device_info", "af_deferred"));
    }

    /**
     * Unlike List.indexOf, which needs an exact match, this returns the first entry that starts
     * with the prefix, or -1 if there is none.
     */
    private static int indexOf(List<String> calls, String prefix) {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).startsWith(prefix)) return i;
        }
        return -1;
    }

    @Test
    public void firstStartOfTheInstallSendsConversionDataAndSetsDeferred() {
        Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(ShadowGame.calls().contains("nativeCallBackCommonData(2, \"{af_status=Organic, is_first_launch=true}\")"));
        assertEquals("1", AndroidThirdApi.sdkThirdGetCommInfo("device_info", "af_deferred"));

        Lobbies.newProcess();
        Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        // After Lobbies.newProcess the second launch must report is_first_launch=false.
        assertTrue(ShadowGame.calls().contains("nativeCallBackCommonData(2, \"{af_status=Organic, is_first_launch=false}\")"));
    }

    @Test
    public void linkValueFallsBackToGameIdThenToTheCampaign() {
        // gameid=7 takes precedence over the campaign, so "gameid_7" is sent and the 9 in the
        // campaign is ignored.
        ActivityController<lobby> controller = Robolectric.buildActivity(lobby.class, link("https://go.example/r?gameid=7&campaign=x_gameid_9")).setup();
        Lobbies.init(controller);
        assertEquals(Arrays.asList("nativeSendDeepLink(\"gameid_7\")"), sentLinks());

        // The campaign is used only while no value is kept from an earlier link.
        controller.pause().newIntent(link("https://go.example/r?campaign=summer_gameid_12")).resume();
        Lobbies.idle();
        // The link value kept from the first link stays, so the campaign's 12 is not used.
        assertEquals("gameid_7", AppsFlyerApi.m_DeepLinkValue);

        // Clearing the kept value lets the campaign "summer_gameid_12" produce "gameid_12", which
        // is then also sent to the game.
        AppsFlyerApi.m_DeepLinkValue = "";
        controller.pause().newIntent(link("https://go.example/r?campaign=summer_gameid_12")).resume();
        Lobbies.idle();
        assertEquals("gameid_12", AppsFlyerApi.m_DeepLinkValue);
        assertEquals("nativeSendDeepLink(\"gameid_12\")", sentLinks().get(sentLinks().size() - 1));
    }

    @Test
    public void callsBeforeTheLibraryIsLoadedAreQueuedAndDeliveredInOrder() {
        // Before notifySoLoaded, each call is queued instead of sent: nothing is recorded and 3
        // are pending; afterwards they arrive in the order they were made and the queue is empty.
        SafeCallNative.nativeCallBackCommonData(1, "a");
        SafeCallNative.nativeSendDeepLink("room5");
        SafeCallNative.nativeCallBackCommonData(5, "c");
        assertEquals(0, ShadowGame.calls().size());
        assertEquals(3, AppsFlyerApi.getPendingNativeCallCount());

        AppsFlyerApi.notifySoLoaded();
        assertEquals(Arrays.asList("nativeCallBackCommonData(1, \"a\")", "nativeSendDeepLink(\"room5\")",
                "nativeCallBackCommonData(5, \"c\")"), ShadowGame.calls());
        assertEquals(0, AppsFlyerApi.getPendingNativeCallCount());
    }
}
