/*
 * Stand-in for the Facebook SDK's Profile (obfuscated e0.S_2). The profile is fetched with a
 * Graph request for the current token and kept when one comes back.
 */
package e0;

import org.json.JSONObject;

public class S_2 {

    static JSONObject current;

    /** fetchProfileForCurrentAccessToken. */
    public static void b() {
        a_2 token = a_2.d();
        if (token == null) {
            current = null;
            return;
        }
        I_2.B(token, "me", response -> current = response.c()).l();
    }
}
