/*
 * Robolectric tests that drive AndroidThirdApi's string-keyed operations and AndroidApi's static
 * getters and commands against a lobby activity, which is launched fresh before each test on a
 * 360x640 dp screen. Each test first sets device state through Robolectric shadows: secure
 * settings, battery, connectivity, package signatures and extra asset paths. It then checks the
 * string the entry point returns. The default Locale and TimeZone are captured when each test
 * instance is built and put back after the test, because one test changes them for the whole JVM.
 * Values that are filled in the background are polled with a 5 s deadline, or the main looper is
 * idled, before they are asserted.
 */
package com.pelranor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers fix the screen at 360 by 640 dp. The screen width and height assertions expect
 * 360 and 640 pixels, which holds at the default density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetTree.class)
public class DeviceApiTest {

    private lobby activity;
    /**
     * JUnit builds a new instance for every test, so these hold the defaults from before that test
     * runs.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void launch() {
        Lobbies.newProcess();
        // Lobbies.newProcess is called before the launch, so every test gets its own freshly
        // launched lobby.
        activity = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void restore() {
        // Without this, later tests in the same JVM would run under zh_CN_Hans and Asia/Tokyo,
        // which gettersReturnTheDeviceValues sets.
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private static String op(String op, String param) {
        return AndroidThirdApi.sdkThirdGetCommInfo(op, param);
    }

    private static void cmd(String op, String key) {
        // Only the operation and its first parameter are used here; the other four parameters are
        // always passed as empty strings.
        AndroidThirdApi.sdkThirdApiCommand(op, key, "", "", "", "");
    }

    private static String info(String key) {
        return op("device_info", key);
    }

    private static void setWifi(Context context) {
        // Makes the active network a connected Wi-Fi network. Given this, net_status answers
        // "WIFI" and get_net_states_type answers "10000".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void deviceInfoGivesTheDeviceValueForEachKey() throws Exception {
        // ANDROID_ID, a battery capacity of 57, Wi-Fi and the package signature are all seeded
        // before any read, so each key has a known expected value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(
                BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        setWifi(activity);
        byte[] cert = {1, 2, 3};
        // Replaces the package's signatures with one signature over the bytes {1, 2, 3}. The
        // signature key must then equal the default-flag Base64 of the SHA digest of exactly those
        // bytes.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};

        // Three keys are joined with spaces so that one assertion covers them all.
        assertEquals(Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT + " " + Build.BRAND,
                info("os_version") + " " + info("os_sdk_version") + " " + info("device_brand"));
        assertEquals("a1b2c3", info("android_id"));
        // adb_enabled is set to 1 just before the read, so adb_flag gives "1". sensor_step_flag
        // gives "0" in this environment.
        Settings.Secure.putInt(activity.getContentResolver(), "adb_enabled", 1);
        assertEquals("0 1", info("sensor_step_flag") + " " + info("adb_flag"));
        assertEquals(activity.getCacheDir().getPath(), info("cache_dir"));
        assertEquals("WIFI", info("net_status"));
        assertEquals("57", info("battery_level"));
        assertEquals(new String(Base64.encode(MessageDigest.getInstance("SHA").digest(cert), 0)), info("signature"));
        // The real size in pixels equals the dp qualifiers, 360 and 640.
        assertEquals("360", info("screen_real_width"));
        assertEquals("640", info("screen_real_height"));
        // Only the form of emulator_flag is checked, a single digit from 0 to 7, because its value
        // depends on the environment.
        assertTrue(info("emulator_flag").matches("[0-7]"));
        // package_info must hold pipe-separated fields: an Application entry, then any text, then
        // an entry naming MyFCMService.
        assertTrue(info("package_info").matches(".*Application\\|.*\\|.*MyFCMService.*"));
        // An unknown key gives the empty string rather than null or an error.
        assertEquals("", info("no_such_key"));

        String clientId = info("client_id");
        // client_id is 32 lowercase hex characters and is different on each read. af_uid, by
        // contrast, is non-empty and the same on every read.
        assertTrue(clientId.matches("[0-9a-f]{32}"));
        assertNotEquals(clientId, info("client_id"));
        assertTrue(info("af_uid").length() > 0 && info("af_uid").equals(info("af_uid")));

        // The advertising id is fetched in the background; the first read starts the fetch.
        DeviceInfo.cachedDeviceId = "";
        assertEquals("", info("gaid"));
        // Polls every 10 ms for up to 5 s until the background fetch fills in the advertising id.
        // The result must match the id that the advertising service reports.
        long end = System.currentTimeMillis() + 5000;
        while (info("gaid").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(AdvertisingIdService.connect(activity).getId(), info("gaid"));
    }

    private void addAssets(String name, String... paths) throws Exception {
        // Writes an archive in which each path sits under assets/ and holds the single byte 'x'.
        // The hidden AssetManager.addAssetPath is then called through reflection, so getAssets
        // sees these entries next to the existing ones.
        File apk = new File(activity.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String path : paths) {
                zip.putNextEntry(new ZipEntry("assets/" + path));
                zip.write('x');
                zip.closeEntry();
            }
        }
        ReflectionHelpers.callInstanceMethod(activity.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
    }

    private static List<String> folders(String depth) {
        // The answer is split into lines and only lines starting with cfg are kept, so assets from
        // other sources do not affect the comparisons.
        return Arrays.stream(op("get_assets_all_folders", depth).split("\n")).filter(l -> l.startsWith("cfg")).collect(Collectors.toList());
    }

    @Test
    public void assetFoldersListTheTreeToTheAskedDepthAndKeepEachListing() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(AndroidThirdApi.class, "m_mapAssetsAllFolders")).clear();
        // The folder cache was emptied just above, so these listings come from the assets as they
        // are now.
        addAssets("a.apk", "cfg/a.txt", "cfg/sub/b.txt");

        // Depth 1 lists only the top folder, cfg. Depth 2 adds its direct children, cfg/a.txt and
        // cfg/sub. Depth -1 walks the whole tree down to cfg/sub/b.txt. Depth 0 gives the empty
        // string.
        assertEquals(Arrays.asList("cfg"), folders("1"));
        assertEquals(Arrays.asList("cfg", "cfg/a.txt", "cfg/sub"), folders("2"));
        assertEquals(Arrays.asList("cfg", "cfg/a.txt", "cfg/sub", "cfg/sub/b.txt"), folders("-1"));
        assertEquals("", op("get_assets_all_folders", "0"));

        // Listings are kept per depth, and every negative depth shares the whole-tree listing.
        addAssets("b.apk", "cfg/c.txt");
        // After b.apk adds cfg/c.txt, depth 2 still gives its earlier listing. Depth -5 gets the
        // same listing as depth -1. Depth 3 was never asked before, so its listing is built now
        // and includes cfg/c.txt.
        assertEquals(Arrays.asList("cfg", "cfg/a.txt", "cfg/sub"), folders("2"));
        assertEquals(Arrays.asList("cfg", "cfg/a.txt", "cfg/sub", "cfg/sub/b.txt"), folders("-5"));
        assertTrue(folders("3").contains("cfg/c.txt"));
    }

    @Test
    public void checkFileInfoCountsTheLinesHoldingEachKeyword() throws Exception {
        File log = new File(activity.getCacheDir(), "game.log");
        Files.write(log.toPath(), Arrays.asList("err one", "warn two", "err three err", "ok"));
        String counts = op("check_file_info", log.getPath() + "|err|warn|fatal");
        // Pairs come in the order of the counting HashMap.
        assertTrue(counts, counts.equals("err:2|warn:1|") || counts.equals("warn:1|err:2|"));
    }

    @Test
    public void otherOpsGiveBootTimeNotchExternalPathAndNetworkType() {
        long boot = Long.parseLong(op("bootTime", ""));
        // bootTime parses as a long that is positive and no later than elapsedRealtime at the time
        // of the check.
        assertTrue(boot > 0 && boot <= SystemClock.elapsedRealtime());
        assertEquals("0", op("has_notch", ""));
        assertEquals(activity.getExternalFilesDir(null).getPath(), op("get_external_path", ""));
        setWifi(activity);
        // Wi-Fi gives "10000". Once the active network is set to null, the answer is "0".
        assertEquals("10000", op("get_net_states_type", ""));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0", op("get_net_states_type", ""));
    }

    @Test
    public void playIntegrityAnswersWithTheRefusalCodeAndPreparesAgain() {
        // Without a prepare, any token after "request:" gets a negative code followed by |. A
        // parameter without the request: prefix gets the empty string, and "request:" with an
        // empty token gets "4|".
        String refusal = op("play_integrity", "request:abc");
        assertTrue(refusal, refusal.matches("-\\d+\\|"));
        assertEquals("", op("play_integrity", "abc"));
        assertEquals("4|", op("play_integrity", "request:"));

        // A new prepare is pending (not ready) until the integrity service answers.
        cmd("play_integrity_prepare", "123");
        // Right after play_integrity_prepare, requests get "2|". Once the main looper is idled,
        // they get the same negative answer as before the prepare.
        assertEquals("2|", op("play_integrity", "request:abc"));
        Lobbies.idle();
        assertEquals(refusal, op("play_integrity", "request:abc"));
    }

    @Test
    public void commandsOpenTheUriVibrateAndInstallTheModuleDeferred() throws Exception {
        cmd("intent", "https://shop.example/p?id=1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent command starts an ACTION_VIEW activity whose data is the given URI,
        // unchanged.
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/p?id=1", started.getAction() + " " + started.getData());

        cmd("start_vibrator", "120");
        // start_vibrator reads its key as a vibration duration in milliseconds.
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A 64-byte module file is placed under local_testing in the external files directory. The
        // deferred-install flag is set through reflection, then the command is sent. The main
        // looper is idled for up to 5 s until CheckUnityModel answers "true".
        File dir = new File(activity.getExternalFilesDir(null), "local_testing");
        dir.mkdirs();
        Files.write(new File(dir, "unity_app_game_module.apk").toPath(), new byte[64]);
        ReflectionHelpers.setStaticField(AndroidApi.class, "m_bCanDeferredInstallUnityModule", true);
        cmd("deferred_install_unity", "");
        long end = System.currentTimeMillis() + 5000;
        while (!"true".equals(AndroidApi.CheckUnityModel()) && System.currentTimeMillis() < end) {
            Lobbies.idle();
        }
        assertEquals("true", AndroidApi.CheckUnityModel());
    }

    @Test
    public void gettersReturnTheDeviceValues() throws Exception {
        // A sticky battery broadcast with level 45 of scale 50 should give 45 * 100 / 50 = 90. The
        // first call's answer is not checked; the value is asserted after the main looper has been
        // idled.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        AndroidApi.GetDevicePower();
        Lobbies.idle();
        assertEquals("90", AndroidApi.GetDevicePower());

        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build());
        // The language, region and script are joined with underscores: zh, CN, Hans gives
        // "zh_CN_Hans".
        assertEquals("zh_CN_Hans", AndroidApi.GetSysLanguageName());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", AndroidApi.GetTimeZone());

        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                13, true, NetworkInfo.State.CONNECTED);
        // Type and subtype names are set through reflection. The answer is typeName:subtypeName,
        // here "MOBILE:LTE".
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lte);
        assertEquals("MOBILE:LTE", AndroidApi.GetNetStatusName());

        // At this configuration the usable and real screen sizes are the same, 360 by 640.
        assertEquals(Arrays.asList("360", "640", "360", "640"), Arrays.asList(AndroidApi.GetScreenWidth(),
                AndroidApi.GetScreenHeight(), AndroidApi.GetScreenRealWidth(), AndroidApi.GetScreenRealHeight()));

        // The manifest's version.
        assertEquals("1", AndroidApi.GetAppVersionCode(activity.getPackageName()));
        assertEquals("1.0", AndroidApi.GetSelfVersion());
    }

    @Test
    public void macAddressIsTheHashedAdvertisingIdElseTheAndroidId() throws Exception {
        // Clears the cached id and polls up to 5 s for the background fetch. The MAC address
        // answer must then equal HashHelper.hash of the advertising id.
        DeviceInfo.cachedDeviceId = "";
        long end = System.currentTimeMillis() + 5000;
        while (DeviceInfo.getCachedDeviceId(activity).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(HashHelper.hash(AdvertisingIdService.connect(activity).getId()), AndroidApi.GetMacAddr());
        Thread.sleep(100); // lets the fetches started while polling finish

        // With ad tracking limited the id is not used, and ANDROID_ID (cut to 30) takes its place.
        activity.getSharedPreferences("adid_settings", Context.MODE_PRIVATE).edit().putBoolean("enable_limit_ad_tracking", true).commit();
        // With enable_limit_ad_tracking stored as true, the cache cleared and a 36-character
        // ANDROID_ID set, the answer is the first 30 characters of ANDROID_ID.
        DeviceInfo.cachedDeviceId = "";
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef0123456789abcdef0123");
        assertEquals("0123456789abcdef0123456789abcd", AndroidApi.GetMacAddr());
        Thread.sleep(200);
        // After 200 ms the cached id is still empty, so no advertising id was stored while
        // tracking was limited.
        assertEquals("", DeviceInfo.cachedDeviceId);
    }

    @Test
    public void copiedTextComesBackFromTheClipboard() throws Exception {
        AndroidApi.CopyTextToSysClipBoard("room 5");
        long end = System.currentTimeMillis() + 5000;
        // The copied text is polled for up to 5 s before the final check.
        while (!"room 5".equals(AndroidApi.GetSysClipBoardText()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("room 5", AndroidApi.GetSysClipBoardText());
    }

    @Test
    public void ownStorePageOpensInTheStoreAndOtherUrlsInABrowser() {
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // A details URL for the app's own package goes to an intent aimed at com.android.vending.
        // Any other URL goes to the explicit com.android.browser BrowserActivity component. In
        // both cases the URL is the intent data.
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
        // "0" asks for USER_LANDSCAPE and "1" asks for PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        byte[] utf8 = "房间".getBytes(StandardCharsets.UTF_8);
        // The bytes are re-encoded from the source charset to the target charset. Here 6 UTF-8
        // bytes become the 4 UTF-16LE bytes of the same two characters.
        assertArrayEquals("房间".getBytes(StandardCharsets.UTF_16LE), AndroidApi.convertToPointedCode("UTF-8", "UTF-16LE", utf8));
    }

    @Test
    public void crashlyticsKeepsUserIdKeysAndLog() {
        AndroidThirdApi.setCrashlyticsUserId("u9");
        AndroidThirdApi.setCrashlyticsCustomKey("table", "t3");
        AndroidThirdApi.logCrashlyticsMessage("joined t3");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("u9", crashlytics.userId());
        assertEquals("t3", crashlytics.customKeys().get("table"));
        // build_flavor is expected as "dmno_release" even though this test never sets it. The last
        // log line must be the message just logged.
        assertEquals("dmno_release", crashlytics.customKeys().get("build_flavor"));
        assertEquals("joined t3", crashlytics.logLines().get(crashlytics.logLines().size() - 1));
    }
}
