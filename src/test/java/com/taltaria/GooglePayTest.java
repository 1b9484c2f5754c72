/*
 * Tests GooglePay.startSdkPay in the Unity module, where results reach Unity through UnityPlayer
 * as object|function|purchase|code|data messages. Setup resets the fake store, clears the SD path,
 * starts UnityAndroidActivity and names the Unity callback. payTo idles the main looper and
 * returns only the messages sent during that one pay call.
 */
package com.taltaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.base.AndroidApi;
import com.unity3d.UnityAndroidActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Before
    public void openUnityModule() {
        TestStore.reset();
        AndroidApi.m_strSdPath = "";
        Robolectric.buildActivity(UnityAndroidActivity.class).setup();
        // The callback is named before any pay, so results arrive addressed to Obj and Fn.
        AndroidApi.SetCallBack("Obj", "Fn");
    }

    private static List<String> payTo(String orderId) {
        int before = UnityPlayer.sent().size();
        GooglePay.startSdkPay(orderId, "p1");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = UnityPlayer.sent();
        return sent.subList(before, sent.size());
    }

    @Test
    public void unpaidStoreEndsInPurchaseFailureAndPaidRecordIsResent() throws Exception {
        // An unpaid store gives code 1, with the order id as the data.
        assertEquals(List.of("Obj|Fn|purchase|1|o1"), payTo("o1"));

        TestStore.pay();
        List<String> paid = payTo("o2");
        byte[] record = Files.readAllBytes(new File(AndroidApi.GetSDResPath() + "purchase.cf").toPath());
        StringBuilder hex = new StringBuilder();
        for (byte b : record) {
            // The success message carries the purchase.cf bytes as uppercase hex, two digits per
            // byte; for example, '{' becomes 7B.
            hex.append(String.format("%02X", b));
        }
        assertEquals("o2", new JSONObject(new String(record, "UTF-8")).getString("orderId"));
        assertEquals(List.of("Obj|Fn|purchase|0|" + hex), paid);

        // The stored record is sent again and no purchase starts.
        assertEquals(List.of("Obj|Fn|purchase|0|" + hex), payTo("o3"));
        // Nothing is owned afterwards: o2's purchase was consumed and o3 started none.
        assertEquals(List.of(), TestStore.owned());
    }
}
