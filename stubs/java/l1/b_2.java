/* Stand-in for Google Play services' ApiException (obfuscated l1.b_2). */
package l1;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
