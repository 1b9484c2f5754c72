/* Stand-in for the Facebook SDK's LoginResult. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Recently granted permissions are all of the token's permissions, unlike the SDK, which reports
 * only those granted by this login.
 */
public class LoginResult {

    private final AccessToken token;

    public LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken getAccessToken() {
        return token;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return token.getPermissions();
    }
}
