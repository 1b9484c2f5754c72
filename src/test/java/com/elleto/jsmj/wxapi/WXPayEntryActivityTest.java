/*
 * Tests WXPayEntryActivity under Robolectric using the static pay info from IniWeiXinVacInfo. It
 * fails when WeChat is absent, otherwise starts WeChat with a PayReq, and when relaunched with a
 * PayResp maps each answer code to a nativeCallBackVacResult call. setUp nulls the static api
 * field so each test builds it anew. installWeChat is borrowed from WXEntryActivityTest.
 */
package com.elleto.jsmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.ShadowGame;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field f = WXPayEntryActivity.class.getDeclaredField("api");
        f.setAccessible(true);
        f.set(null, null);
        ShadowGame.clear();
    }

    private WXPayEntryActivity launch(Integer answerCode) {
        Intent intent = new Intent(app, WXPayEntryActivity.class);
        // A code turns the launch into a WeChat answer; null launches a fresh payment request.
        if (answerCode != null) {
            PayResp resp = new PayResp();
            resp.errCode = answerCode;
            Bundle b = new Bundle();
            resp.toBundle(b);
            intent.putExtras(b);
        }
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void payWithoutWeChatFails() {
        // When WeChat is missing, the activity finishes and reports status 0 with the
        // not-installed message as both toast and callback text.
        WXPayEntryActivity.IniWeiXinVacInfo("wx1", "n", "Sign=WXPay", "p1", "pre1", "s1", "100");
        assertTrue(launch(null).isFinishing());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("nativeCallBackVacResult(0, \"null\", \"未安装微信\", 0)"), ShadowGame.calls());
    }

    @Test
    public void payRequestGoesToWeChatAndEachAnswerReachesTheGame() {
        WXEntryActivityTest.installWeChat(app, 0x27000D00);
        WXPayEntryActivity.IniWeiXinVacInfo("wx1", "n0nce", "Sign=WXPay", "p1", "pre1", "s1g", "1700000000");
        assertTrue(launch(null).isFinishing());

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        PayReq req = new PayReq();
        req.fromBundle(sent.getExtras());
        // The seven IniWeiXinVacInfo arguments arrive in the request in a different order: app id,
        // partner id, prepay id, nonce, timestamp, package value, sign.
        assertEquals(Arrays.asList("wx1", "p1", "pre1", "n0nce", "1700000000", "Sign=WXPay", "s1g"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));

        // Answer codes map to statuses: 0 gives 1 with no message, -2 gives 2 with the cancelled
        // message, and -4 gives 0 with the refused message.
        launch(0);
        launch(-2);
        launch(-4);
        assertEquals(Arrays.asList(
                "nativeCallBackVacResult(1, \"null\", \"null\", 0)",
                "nativeCallBackVacResult(2, \"null\", \"支付已取消\", 0)",
                "nativeCallBackVacResult(0, \"null\", \"支付被拒\", 0)"), ShadowGame.calls());
        // an answer is not taken for a new request
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
