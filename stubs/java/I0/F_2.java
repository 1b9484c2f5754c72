/* Stand-in for the Facebook SDK's LoginResult (obfuscated I0.F_2). */
package I0;

import e0.a_2;

import java.util.Set;

public class F_2 {

    private final a_2 token;

    public F_2(a_2 token) {
        this.token = token;
    }

    /** getAccessToken. */
    public a_2 a() {
        return token;
    }

    /** getRecentlyGrantedPermissions. */
    public Set<String> b() {
        return token.k();
    }
}
