/* Stand-in for the Facebook SDK's LoginResult (obfuscated I0.F_2). */
package I0;

import com.facebook.AccessToken;

import java.util.Set;

public class F_2 {

    private final AccessToken token;

    public F_2(AccessToken token) {
        this.token = token;
    }

    /** getAccessToken. */
    public AccessToken a() {
        return token;
    }

    /** getRecentlyGrantedPermissions. */
    public Set<String> b() {
        return token.getPermissions();
    }
}
