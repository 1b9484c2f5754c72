package com.pelranor.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.ShadowGame;
import com.pelranor.sdk.FacebookSdkLogic;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the lobby as the app does and waits until its native init has run. */
public final class Lobbies {

    private Lobbies() {
    }

    /**
     * Resets what a process keeps once set (the lobby's flags, its activity and files path, the
     * Facebook dialogs and callback manager), as in a new process in which the lobby has not run, and forgets the native calls.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(lobby.class, "s_bSoLoaded", false);
        ReflectionHelpers.setStaticField(lobby.class, "g_processExtraData", false);
        AndroidApi.mainActivity = null;
        AndroidApi.m_strSdPath = "";
        ReflectionHelpers.setStaticField(Cocos2dxHelper.class, "sActivity", null);
        ReflectionHelpers.setStaticField(FacebookSdkLogic.class, "shareDialog", null);
        ReflectionHelpers.setStaticField(FacebookSdkLogic.class, "gameRequestDialog", null);
        ReflectionHelpers.setStaticField(FacebookSdkLogic.class, "callbackManager", null);
        ShadowGame.clear();
    }

    public static lobby launch(Intent intent) {
        return init(Robolectric.buildActivity(lobby.class, intent).setup());
    }

    /** Waits (main looper and the library-loading thread) until the controller's lobby is initialised. */
    public static lobby init(ActivityController<lobby> controller) {
        lobby activity = controller.get();
        long end = System.currentTimeMillis() + 10000;
        while (AndroidApi.mainActivity != activity && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (AndroidApi.mainActivity != activity) {
            throw new AssertionError("lobby init did not finish");
        }
        idle();
        return activity;
    }

    /** Runs the main looper's due tasks and the frame callbacks of the next 100 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
