/*
 * Stand-in for the Facebook SDK's Profile. The profile is fetched with a Graph request for the
 * current token and kept when one comes back.
 */
package com.facebook;

import org.json.JSONObject;

public class Profile {

    static JSONObject current;

    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            current = null;
            return;
        }
        GraphRequest.newGraphPathRequest(token, "me", response -> current = response.getJSONObject())
                .executeAsync();
    }
}
