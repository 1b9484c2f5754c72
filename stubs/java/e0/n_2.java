/* Stand-in for the Facebook SDK's FacebookAuthorizationException (obfuscated e0.n_2). */
package e0;

public class n_2 extends r_2 {
    public n_2(String message) {
        super(message);
    }
}
