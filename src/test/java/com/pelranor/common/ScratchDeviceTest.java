package com.pelranor.common;

import android.content.Intent;
import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowAssetTree.class)
public class ScratchDeviceTest {
    @Test
    public void explore() throws Exception {
        Lobbies.newProcess();
        lobby a = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        File zip = new File(a.getCacheDir(), "extra.apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String n : new String[]{"assets/cfgt/a.txt", "assets/cfgt/sub/b.txt"}) { z.putNextEntry(new ZipEntry(n)); z.write("x".getBytes()); z.closeEntry(); }
        }
        Object r = ReflectionHelpers.callInstanceMethod(a.getAssets(), "addAssetPath", ClassParameter.from(String.class, zip.getPath()));
        System.out.println("ADD " + r);
        System.out.println("LIST0 " + java.util.Arrays.toString(a.getAssets().list("")).substring(0,100));
        System.out.println("LISTc " + java.util.Arrays.toString(a.getAssets().list("cfgt")));
        System.out.println("LISTs " + java.util.Arrays.toString(a.getAssets().list("cfgt/sub")));
        for (String d : new String[]{"1","2","-1"}) {
            String s = AndroidThirdApi.sdkThirdGetCommInfo("get_assets_all_folders", d);
            StringBuilder sb = new StringBuilder();
            for (String l : s.split("\n")) if (!l.startsWith("geoid")) sb.append(l).append(" ; ");
            System.out.println("DEPTH " + d + " : " + sb);
        }
        android.content.ClipboardManager cm = (android.content.ClipboardManager) a.getSystemService("clipboard");
        AndroidApi.CopyTextToSysClipBoard("hello");
        Thread.sleep(200);
        System.out.println("CLIP " + AndroidApi.GetSysClipBoardText());
        org.robolectric.shadows.ShadowBatteryManager bm = org.robolectric.Shadows.shadowOf((android.os.BatteryManager) a.getSystemService("batterymanager"));
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        System.out.println("POWER1 " + AndroidApi.GetDevicePower());
        Lobbies.idle();
        System.out.println("POWER2 " + AndroidApi.GetDevicePower());
        AndroidApi.OpenBrowser("https://play.google.com/store/apps/details?id=" + a.getPackageName());
        System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        AndroidApi.OpenBrowser("https://example.com/x");
        System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        AndroidThirdApi.sdkThirdApiCommand("start_vibrator", "120", "", "", "", "");
        System.out.println("VIB " + org.robolectric.Shadows.shadowOf((android.os.Vibrator) a.getSystemService("vibrator")).getMilliseconds());
        AndroidThirdApi.sdkThirdApiCommand("load_pag", "", "", "", "", "");
        AndroidThirdApi.sdkThirdApiCommand("deferred_install_unity", "", "", "", "", "");
        Lobbies.idle();
        System.out.println("CALLS " + ShadowGame.calls());
    }
}
