/*
 * Tests the local push path: PokerPushReceiver starts PokerPushServiceDoMiNo on user-present or
 * boot broadcasts unless an agent config forbids it, and the service's TCPClientReadThread reads
 * game_push.conf and login_date.conf from the files directory and queues DelayPushMsg entries in
 * listdelayPushMsg before posting them. Tests write those files, start the service, wait until the
 * push thread has finished its first pass and is sleeping, and then call its private check methods
 * by reflection. PokerPushServiceDoMiNo.pushClient and the thread's last-check time are static, so
 * setUp and startService set them and tearDown clears them.
 */
package com.pelranor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.pelranor.lobby.Lobbies;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PokerPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone savedZone;
    /**
     * Set by startService once the push thread is found, and interrupted in tearDown.
     */
    private Thread pushThread;

    /** Local time near noon, so pushes minutes away stay on today's date. */
    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // The default zone is shifted so local time is about noon; for example, at UTC hour 20 the
        // offset is 12 - 20 = -8, formatted as "GMT-08:00", and %+03d always writes a sign and two
        // digits, such as "+05".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        Lobbies.newProcess();
    }

    @After
    public void tearDown() {
        // Clears the client's m_bRun flag and interrupts the found thread, then drops the static
        // client so the next test starts without one.
        if (PokerPushServiceDoMiNo.pushClient != null) PokerPushServiceDoMiNo.pushClient.m_bRun = false;
        if (pushThread != null) pushThread.interrupt();
        PokerPushServiceDoMiNo.pushClient = null;
        TimeZone.setDefault(savedZone);
    }

    /**
     * Shifts now by whole days and seconds in the default zone that setUp chose; for example, at
     * 12:00:00 time(300) gives "12:05:00" and day(-1) gives yesterday's date.
     */
    private static String at(int days, int seconds, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.SECOND, seconds);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String day(int days) {
        return at(days, 0, "yyyy-MM-dd");
    }

    private static String time(int seconds) {
        return at(0, seconds, "HH:mm:ss");
    }

    private void write(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // A null text deletes the file, which is how the tests check behaviour when no login date
        // exists.
        if (text == null) file.delete();
        else Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String festival(String begin, String end, String time) {
        return "festival_begin=" + begin + "\nfestival_end=" + end + "\nfestival_push_time=" + time
                + "\nfestival_push_title=Fest\nfestival_push_content=Festival!\n";
    }

    private static String daily(int enable, String time) {
        return "day_push_enable=" + enable + "\nday_push_title=Daily\nday_push_content=Come back\nday_push_time=" + time + "\n";
    }

    /** Starts the service and waits until its push thread's first pass is over and it sleeps. */
    private PokerPushServiceDoMiNo startService(Intent intent, long lastFileCheck) throws Exception {
        // The boot test passes 0 and expects the first pass to have already queued its push; the
        // other tests pass Long.MAX_VALUE / 2 and then call the check methods themselves.
        ReflectionHelpers.setStaticField(TCPClientReadThread.class, "dtLastCheckLocalPush", lastFileCheck);
        // Threads alive before the service starts are excluded, so only the newly started push
        // thread can match.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PokerPushServiceDoMiNo service = Robolectric.buildService(PokerPushServiceDoMiNo.class, intent).create().get();
        // Polls for up to about 5 seconds: 500 rounds with a 10 ms sleep each.
        for (int i = 0; i < 500; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                StackTraceElement[] st = t.getStackTrace();
                int f = 0;
                while (f < st.length && st[f].getClassName().matches("(java|jdk)\\..*")) f++;
                // A match needs a new thread in TIMED_WAITING that is inside a JDK call (f > 0),
                // has an application frame (f < length), and whose first such frame is a run
                // method of TCPClientReadThread.
                if (!before.contains(t) && t.getState() == Thread.State.TIMED_WAITING && f > 0 && f < st.length
                        && st[f].getClassName().equals(TCPClientReadThread.class.getName()) && st[f].getMethodName().endsWith("run")) {
                    pushThread = t;
                    return service;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("push thread did not run");
    }

    @Test
    public void userPresentStartsThePushServiceInTheForegroundOnce() throws Exception {
        new PokerPushReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Intent start = shadowOf(app).getNextStartedService();
        // Resolving the started intent shows that the broadcast targets the push service class.
        assertEquals(PokerPushServiceDoMiNo.class.getName(),
                app.getPackageManager().resolveService(start, 0).serviceInfo.name);

        PokerPushServiceDoMiNo service = startService(start, Long.MAX_VALUE / 2);
        service.onStartCommand(start, 0, 1);
        // onStartCommand must put the service in the foreground with this exact notification id.
        assertEquals(20181115, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(PokerPushServiceDoMiNo.pushClient);
        // While pushClient is set, a second user-present broadcast must not start the service
        // again.
        new PokerPushReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void agentConfigCanForbidThePushService() throws Exception {
        File apk = new File(app.getCacheDir(), "agent.apk");
        // Builds a one-entry package whose assets/agent.txt sets if_forbid_push=1; the wrapped
        // context hands these assets to the receiver in place of the app's own.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/agent.txt"));
            zip.write("[agent_info]\nif_forbid_push=1\n".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context agent = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        new PokerPushReceiver().onReceive(agent, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootStartsTheServiceWithoutTheLobbyAndTheDuePushOpensTheLobby() throws Exception {
        // setUp's new process: the boot broadcast starts the service and the lobby has not run.
        write("game_push.conf", "[new_push_info]\n" + daily(1, time(3)));
        write("login_date.conf", null);
        new PokerPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        PokerPushServiceDoMiNo service = startService(shadowOf(app).getNextStartedService(), 0L);
        assertEquals(1, service.listdelayPushMsg.size());

        while (new Date().getTime() < service.listdelayPushMsg.get(0).dtShowTime) Thread.sleep(50);
        // Runs the check directly instead of waiting for the push thread's next pass.
        ReflectionHelpers.callInstanceMethod(PokerPushServiceDoMiNo.pushClient, "CheckLocalPushInfo");
        assertEquals(0, service.listdelayPushMsg.size());
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Daily", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The channel id of the posted notification must equal this exact string.
        assertEquals("20190223", posted.get(0).getChannelId());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("com.pelranor.lobby.lobby", open.getComponent().getClassName());
        // After posting, the id of the last local push is kept in the default shared preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("int_key_last_push_local_id", 0));
    }

    /**
     * Rewrites both config files, empties the queue, runs CheckLocalFilePushInfo once and returns
     * each queued message as "title#id", for example "Fest#0" or "Daily#1".
     */
    private List<String> check(PokerPushServiceDoMiNo service, String pushConf, String lastLogin) throws Exception {
        write("game_push.conf", "[new_push_info]\n" + pushConf);
        write("login_date.conf", lastLogin == null ? null : "[login_info]\nlast_login_date=" + lastLogin + "\n");
        service.listdelayPushMsg.clear();
        ReflectionHelpers.callInstanceMethod(PokerPushServiceDoMiNo.pushClient, "CheckLocalFilePushInfo");
        List<String> queued = new ArrayList<>();
        for (DelayPushMsg msg : service.listdelayPushMsg) queued.add(msg.strTitle + "#" + msg.iPushID);
        return queued;
    }

    @Test
    public void localPushFileRulesForFestivalDayAndLastLogin() throws Exception {
        PokerPushServiceDoMiNo service = startService(null, Long.MAX_VALUE / 2);
        // Five minutes from now, inside the 10-minute window before a push's time.
        String soon = time(300);
        List<String> none = Collections.emptyList();

        // a festival today suppresses day push 1 but not 2; pushes only inside the 10 minutes before
        assertEquals(Arrays.asList("Fest#0"), check(service, festival(day(-1), day(0), soon) + daily(1, soon), null));
        assertEquals(Arrays.asList("Fest#0", "Daily#1"), check(service, festival(day(-1), day(0), soon) + daily(2, soon), null));
        assertEquals(Arrays.asList("Daily#1"), check(service, festival(day(-3), day(-1), soon) + daily(1, soon), null));
        // The festival time is 900 s (15 minutes) ahead, beyond the window, and the daily time is
        // 60 s in the past, so nothing is queued.
        assertEquals(none, check(service, festival(day(-1), day(0), time(900)) + daily(2, time(-60)), null));
        // With day_push_enable=0 the daily push is never queued.
        assertEquals(none, check(service, daily(0, soon), null));
        // a broken festival date stops the whole check
        assertEquals(none, check(service, festival("20xx-01-01", day(0), soon) + daily(2, soon), null));

        // last login: two days back gets nothing; today is skipped only with day_login_no_push=1
        assertEquals(none, check(service, daily(1, soon), day(-2)));
        // A login yesterday still lets the daily push through.
        assertEquals(Arrays.asList("Daily#1"), check(service, daily(1, soon), day(-1)));
        assertEquals(none, check(service, daily(1, soon) + "day_login_no_push=1\n", day(0)));
        assertEquals(Arrays.asList("Daily#1"), check(service, daily(1, soon), day(0)));
    }
}
