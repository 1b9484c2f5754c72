/*
 * Stand-in for the Play Billing library's internal logger (com.google.android.gms.internal.play_billing,
 * obfuscated M_2): m(tag, msg) logs a warning.
 */
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class M_2 {

    private M_2() {
    }

    public static void m(String tag, String msg) {
        Log.w(tag, msg);
    }
}
