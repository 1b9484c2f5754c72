package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;
import com.unity3d.UnityAndroidActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Unity module installed on demand through app.splitinstall, served by the store stand-in from
 * the local testing directory, as the game drives it through AndroidApi.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityModuleInstallTest {

    private static final String UNITY = UnityAndroidActivity.class.getName();
    private static final String DATA = "{\"iGameModule\":1}";
    private static final int SIZE = 150_000; // the store reads 64 KiB per 100 ms step

    private lobby lobby;

    @Before
    public void start() {
        Lobbies.newProcess();
        newProcess();
        lobby = Lobbies.launch(null);
    }

    /** AndroidApi's split install state as in a new process. */
    private static void newProcess() {
        AndroidApi.m_splitManager = null;
        AndroidApi.m_iSessionID = 0;
        ReflectionHelpers.setStaticField(AndroidApi.class, "m_bCanDeferredInstallUnityModule", true);
        ((List<?>) ReflectionHelpers.getStaticField(AndroidApi.class, "s_UnityDownloadTracks")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(AndroidApi.class, "s_UnityPendingDownloadTracks")).clear();
    }

    private File moduleFile(int size) throws IOException {
        File dir = new File(lobby.getExternalFilesDir(null), "local_testing");
        dir.mkdirs();
        File file = new File(dir, "unity_app_game_module.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Runs the main looper until the store has nothing left to do. */
    private static void finish() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static List<String> calls(String name) {
        return ShadowGame.calls().stream().filter(c -> c.startsWith(name + "(")).collect(Collectors.toList());
    }

    @Test
    public void installDownloadsTheModuleFileAndReportsEachStep() throws IOException {
        moduleFile(SIZE);
        assertEquals("wait_installed", AndroidApi.CheckUnityModel());

        assertEquals("wait_installed", AndroidApi.InstallUnityModel());
        finish();

        assertEquals(List.of(
                "nativeCallBallInstallModule(1, \"0.43690667|65536|150000|downloading\")",
                "nativeCallBallInstallModule(1, \"0.87381333|131072|150000|downloading\")",
                "nativeCallBallInstallModule(1, \"1.0|150000|150000|downloading\")",
                "nativeCallBallInstallModule(1, \"1.0|150000|150000|installing\")",
                "nativeCallBallInstallModule(1, \"1.0|150000|150000|installing\")",
                "nativeCallBallInstallModule(2, \"null\")"), calls("nativeCallBallInstallModule"));
        assertEquals("true", AndroidApi.CheckUnityModel());
        // No download track: that is OpenActivity's.
        assertEquals(List.of(), calls("nativeUnityPackageDownload"));
    }

    @Test
    public void openActivityInstallsTheModuleFirstThenStartsUnity() throws IOException {
        // Not a dynamic feature: started at once, module or not.
        assertEquals("true", AndroidApi.OpenActivity(UNITY, "d", "false"));
        assertEquals("d", shadowOf(lobby).getNextStartedActivityForResult().intent.getStringExtra("UNITY_DATA"));
        moduleFile(SIZE);

        assertEquals("wait_installed", AndroidApi.OpenActivity(UNITY, DATA, "true"));
        assertNull(shadowOf(lobby).getNextStartedActivityForResult());
        finish();
        // DOWNLOADED, INSTALLING and INSTALLED all end the track; only the first is reported,
        // stamped when it arrived (3 steps of 100 ms after the request).
        assertEquals(List.of(
                "nativeUnityPackageDownload(1, 0, 0.0, 0.0)",
                "nativeUnityPackageDownload(3, 0, 0.2, 100.0)"), calls("nativeUnityPackageDownload"));
        assertTrue(calls("nativeCallBallInstallModule").contains("nativeCallBallInstallModule(2, \"null\")"));

        assertEquals("true", AndroidApi.OpenActivity(UNITY, DATA, "true"));
        ShadowActivity.IntentForResult started = shadowOf(lobby).getNextStartedActivityForResult();
        assertEquals(UNITY, started.intent.getComponent().getClassName());
        assertEquals(DATA, started.intent.getStringExtra("UNITY_DATA"));
        assertEquals(AndroidApi.START_UNITY_ACTIVITY, started.requestCode);
        assertEquals(2, calls("nativeUnityPackageDownload").size());
    }

    /**
     * The store reports FAILED before it answers the request with the session id: the update waits
     * for the session to be bound and is reported then.
     */
    @Test
    public void missingModuleFileFailsWithModuleUnavailable() {
        assertEquals("wait_installed", AndroidApi.OpenActivity(UNITY, DATA, "true"));
        finish();

        assertEquals(List.of("nativeCallBallInstallModule(-1, \"Error[FAILED:Split Install Error(-2): "
                + "A requested module is not available (to this user/device, for the installed apk).]!\")"),
                calls("nativeCallBallInstallModule"));
        assertEquals(List.of(
                "nativeUnityPackageDownload(1, 0, 0.0, 0.0)",
                "nativeUnityPackageDownload(4, -2, 0.0, 0.0)"), calls("nativeUnityPackageDownload"));
        assertEquals("wait_installed", AndroidApi.CheckUnityModel());
    }

    /**
     * Canceled while the store is between chunks: the track ends with code 1 and the progress so
     * far; the store reads no more.
     */
    @Test
    public void cancelDuringDownloadStopsTheStoreAndReportsCanceled() throws IOException {
        moduleFile(SIZE);
        assertEquals("wait_installed", AndroidApi.OpenActivity(UNITY, DATA, "true"));
        shadowOf(Looper.getMainLooper()).idle(); // the request and the first chunk, no time passes

        assertEquals("0", AndroidApi.cancelUnityInstall());
        finish();

        assertEquals(List.of(
                "nativeCallBallInstallModule(1, \"0.43690667|65536|150000|downloading\")",
                "nativeCallBallInstallModule(3, \"null\")"), calls("nativeCallBallInstallModule"));
        assertEquals(List.of(
                "nativeUnityPackageDownload(1, 0, 0.0, 0.0)",
                "nativeUnityPackageDownload(4, 1, 0.0, " + (65536 * 100.0 / SIZE) + ")"),
                calls("nativeUnityPackageDownload"));
        assertEquals("wait_installed", AndroidApi.CheckUnityModel());
    }

    @Test
    public void deferredInstallReachesTheStoreWithoutTellingTheGame() throws IOException {
        moduleFile(SIZE);

        AndroidApi.DeferredInstallUnityModule();
        finish();

        assertEquals("true", AndroidApi.CheckUnityModel());
        assertEquals(List.of(), ShadowGame.calls().stream()
                .filter(c -> c.startsWith("nativeCallBallInstallModule") || c.startsWith("nativeUnityPackageDownload"))
                .collect(Collectors.toList()));
    }

    @Test
    public void deferredInstallRunsOnceAndNeverAfterAnInstallRequest() throws IOException {
        AndroidApi.DeferredInstallUnityModule(); // the store has no module file yet
        finish();
        moduleFile(SIZE);
        AndroidApi.DeferredInstallUnityModule();
        finish();
        assertEquals("wait_installed", AndroidApi.CheckUnityModel());

        newProcess();
        new File(lobby.getExternalFilesDir(null), "local_testing/unity_app_game_module.apk").delete();
        AndroidApi.InstallUnityModel(); // fails: no module file
        finish();
        moduleFile(SIZE);
        AndroidApi.DeferredInstallUnityModule();
        finish();
        assertEquals("wait_installed", AndroidApi.CheckUnityModel());
    }
}
