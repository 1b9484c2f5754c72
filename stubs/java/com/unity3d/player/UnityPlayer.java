/*
 * Stand-in for the Unity player (com.unity3d.player.UnityPlayer), an engine that is not rebuilt.
 * It keeps the current activity and records every message that Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    /** Records what Unity's object {@code obj} would receive through {@code method}. */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "|" + method + "|" + msg;
        SENT.add(line);
        System.out.println("[unity] " + line);
    }

    /** Every message sent so far, oldest first, as {@code obj|method|msg}. */
    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
