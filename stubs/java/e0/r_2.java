/* Stand-in for the Facebook SDK's FacebookException (obfuscated e0.r_2). */
package e0;

public class r_2 extends RuntimeException {
    public r_2(String message) {
        super(message);
    }
}
