/* Stand-in for the generated resource holder that names the Google web client id (obfuscated b3.a_2). */
package b3;

public class a_2 {
    /** default_web_client_id. */
    public static final int a = com.pelranor.common.R.string.default_web_client_id;
}
