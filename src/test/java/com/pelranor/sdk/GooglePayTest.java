/*
 * Checks the Google Play purchase flow started through AndroidThirdApi.googleVac, run under
 * Robolectric against a fake billing store. Each test starts with a reset store, a freshly
 * launched lobby and an empty record of native game calls. payCalls reduces that record to the two
 * purchase callbacks, so other native calls cannot affect the comparisons.
 */
package com.pelranor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.TestStore;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidThirdApi;
import com.pelranor.common.ShadowGame;
import com.pelranor.lobby.Lobbies;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Before
    public void startLobby() {
        TestStore.reset();
        Lobbies.newProcess();
        Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        // Cleared after the launch, so native calls made while the lobby starts are not counted.
        ShadowGame.clear();
    }

    private static List<String> payCalls() {
        List<String> calls = new ArrayList<>();
        for (String call : ShadowGame.calls()) {
            if (call.startsWith("nativeCallBackVacResult(") || call.startsWith("nativeCallBackGoogleVacData(")) {
                calls.add(call);
            }
        }
        return calls;
    }

    @Test
    public void googleVacIsCanceledByTheUnpaidStore() {
        AndroidThirdApi.googleVac("o1", "gold_1");
        Lobbies.idle();

        // Without TestStore.pay() the game gets result 0, the cancel text and a trailing 1, and
        // GooglePay.orderId is left empty.
        assertEquals(Collections.singletonList("nativeCallBackVacResult(0, \"o1\", \"User canceled the purchase.\", 1)"),
                payCalls());
        assertEquals("", GooglePay.orderId);
    }

    @Test
    public void paidPurchaseIsConsumedStoredAndResentUntilClosedWithZero() throws Exception {
        TestStore.pay();
        AndroidThirdApi.googleVac("o1", "gold_1");
        Lobbies.idle();

        // Nothing stays owned, so the purchase was consumed. The purchase.cf record under the SD
        // resource path holds the order id, the store's original JSON and its signature.
        assertTrue(TestStore.owned().isEmpty());
        File record = new File(AndroidApi.GetSDResPath() + "purchase.cf");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
        assertEquals("o1", saved.getString("orderId"));
        String json = saved.getString("originalJson");
        assertEquals("gold_1", new JSONObject(json).getString("productId"));
        // The expected callback is built from the saved record, so the game must receive exactly
        // what was written to disk.
        String data = "nativeCallBackGoogleVacData(\"o1\", \"" + json + "\", \"" + saved.getString("signature") + "\")";
        assertEquals(Collections.singletonList(data), payCalls());

        // A stored record blocks new purchases and is sent again instead.
        ShadowGame.clear();
        AndroidThirdApi.googleVac("o2", "gold_1");
        Lobbies.idle();
        assertEquals(Collections.singletonList(data), payCalls());

        // closeGoogleVac("1") leaves the record in place; "0" removes it, even after another
        // googleVac call.
        AndroidThirdApi.closeGoogleVac("1");
        assertTrue(record.exists());
        AndroidThirdApi.googleVac("o3", "gold_1");
        AndroidThirdApi.closeGoogleVac("0");
        assertFalse(record.exists());
    }
}
