package com.pelranor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AndroidApiGettersTest {

    private lobby activity;
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void launch() {
        Lobbies.newProcess();
        activity = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void gettersReturnTheDeviceValues() throws Exception {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        AndroidApi.GetDevicePower();
        Lobbies.idle();
        assertEquals("90", AndroidApi.GetDevicePower());

        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build());
        assertEquals("zh_CN_Hans", AndroidApi.GetSysLanguageName());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", AndroidApi.GetTimeZone());

        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                13, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(lte);
        assertEquals("MOBILE:LTE", AndroidApi.GetNetStatusName());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", AndroidApi.GetNetStatusName());

        assertEquals(Arrays.asList("360", "640", "360", "640"), Arrays.asList(AndroidApi.GetScreenWidth(),
                AndroidApi.GetScreenHeight(), AndroidApi.GetScreenRealWidth(), AndroidApi.GetScreenRealHeight()));

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 42;
        assertEquals("42", AndroidApi.GetAppVersionCode(activity.getPackageName()));
    }

    @Test
    public void macAddressIsTheHashedAdvertisingIdElseTheAndroidId() throws Exception {
        DeviceInfo.cachedDeviceId = "";
        long end = System.currentTimeMillis() + 5000;
        while (DeviceInfo.getCachedDeviceId(activity).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(HashHelper.hash(AdvertisingIdService.connect(activity).getId()), AndroidApi.GetMacAddr());
        Thread.sleep(100); // lets the fetches started while polling finish

        // With ad tracking limited the id is not used, and ANDROID_ID (cut to 30) takes its place.
        activity.getSharedPreferences("adid_settings", Context.MODE_PRIVATE).edit().putBoolean("enable_limit_ad_tracking", true).commit();
        DeviceInfo.cachedDeviceId = "";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef0123456789abcdef0123");
        assertEquals("0123456789abcdef0123456789abcd", AndroidApi.GetMacAddr());
        Thread.sleep(200);
        assertEquals("", DeviceInfo.cachedDeviceId);
    }

    @Test
    public void copiedTextComesBackFromTheClipboard() throws Exception {
        AndroidApi.CopyTextToSysClipBoard("room 5");
        long end = System.currentTimeMillis() + 5000;
        while (!"room 5".equals(AndroidApi.GetSysClipBoardText()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("room 5", AndroidApi.GetSysClipBoardText());
    }

    @Test
    public void ownStorePageOpensInTheStoreAndOtherUrlsInABrowser() {
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        AndroidApi.OpenBrowser(store);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(store, intent.getDataString());

        AndroidApi.OpenBrowser("https://news.example/today");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), intent.getComponent());
        assertEquals("https://news.example/today", intent.getDataString());
    }

    @Test
    public void orientationAndTextCodeConversion() throws Exception {
        AndroidApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        byte[] utf8 = "房间".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals("房间".getBytes("GBK"), AndroidApi.convertToPointedCode("UTF-8", "GBK", utf8));
    }

    @Test
    public void crashlyticsKeepsUserIdKeysAndLog() {
        AndroidThirdApi.setCrashlyticsUserId("u9");
        AndroidThirdApi.setCrashlyticsCustomKey("table", "t3");
        AndroidThirdApi.logCrashlyticsMessage("joined t3");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("u9", crashlytics.userId());
        assertEquals("t3", crashlytics.customKeys().get("table"));
        assertEquals("dmno_release", crashlytics.customKeys().get("build_flavor"));
        assertEquals("joined t3", crashlytics.logLines().get(crashlytics.logLines().size() - 1));
    }
}
