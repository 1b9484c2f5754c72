/*
 * One Robolectric test walks the push notification permission through AndroidApi's string answers
 * on a freshly launched lobby. It covers the state before any request, after a request, when a
 * rationale should be shown and after the grant, then opens the app's notification settings.
 */
package com.pelranor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.pelranor.lobby.Lobbies;
import com.pelranor.lobby.lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {

    private static final String PUSH = Manifest.permission.POST_NOTIFICATIONS;

    @Test
    public void pushPermissionIsAskedCountedAndOpensTheSettings() {
        Lobbies.newProcess();
        lobby activity = Lobbies.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("0", AndroidApi.IsPushPermissionGranted());
        // The dialog-chance answer moves from "2" before any request to "0" after one. It becomes
        // "1" once the rationale flag is set, and "3" after the permission is granted.
        assertEquals("2", AndroidApi.GetPushDialogChance());

        // The request reports "1" and asks only for POST_NOTIFICATIONS, with request code 102.
        assertEquals("1", AndroidApi.RequestPushPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{PUSH}, request.requestedPermissions);
        assertEquals("0", AndroidApi.GetPushDialogChance());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PUSH, true);
        assertEquals("1", AndroidApi.GetPushDialogChance());

        shadowOf(activity.getApplication()).grantPermissions(PUSH);
        assertEquals("1", AndroidApi.IsPushPermissionGranted());
        assertEquals("3", AndroidApi.GetPushDialogChance());

        // OpenPushSetting answers "1" and starts ACTION_APP_NOTIFICATION_SETTINGS, with this
        // package in EXTRA_APP_PACKAGE.
        assertEquals("1", AndroidApi.OpenPushSetting());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
